package de.welsabex.tollo.ui.recyclerView;

public interface ItemSelector<T> {
    boolean isSelected(T item);

    /**
     * @return the new state of the item
     */
    boolean toggleState(T item);
}
