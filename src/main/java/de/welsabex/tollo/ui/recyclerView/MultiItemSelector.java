package de.welsabex.tollo.ui.recyclerView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps the selected items in the order they were selected.
 */
public class MultiItemSelector<T> implements ItemSelector<T> {

    private final LinkedHashSet<T> mSelected = new LinkedHashSet<>();

    @Override
    public boolean isSelected(T item) {
        return mSelected.contains(item);
    }

    @Override
    public boolean toggleState(T item) {
        if (mSelected.remove(item)) {
            return false;
        }
        mSelected.add(item);
        return true;
    }

    /**
     * @return a new, modifiable list of the selected items
     */
    public List<T> getSelected() {
        return new ArrayList<>(mSelected);
    }

    public void setSelected(List<T> items) {
        mSelected.clear();
        if (items != null) {
            mSelected.addAll(items);
        }
    }
}
