/*
 * Callback that receives the model of the list item the user clicked.
 */
package de.welsabex.tollo.ui;

public interface ItemClickedListener<T> {
    void onItemClick(T item);
}
