/*
 * Creates a view holder for a parent and a view type.
 */
package de.welsabex.tollo.ui.recyclerView;

import android.view.ViewGroup;

public interface ViewHolderFactory<VH extends ViewHolderBase<?>> {
    VH createViewHolder(ViewGroup parent, int viewType);
}
