/*
 * A model that names its row's view type, which the adapter passes on to its holder factory.
 */
package de.welsabex.tollo.ui.recyclerView;

public interface BindableModel {
    int getViewType();
}
