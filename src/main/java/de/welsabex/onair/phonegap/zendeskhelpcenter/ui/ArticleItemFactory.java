/*
 * Creates view holders for article rows, each showing the model's Title in the list_item_title
 * layout and reporting clicks to the one listener given at construction, so every row created by
 * this factory shares that listener.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

public class ArticleItemFactory implements ViewHolderFactory {

    ItemClickedListener<ArticleBindableModel> mSectionClickedListener;


    public ArticleItemFactory(ItemClickedListener<ArticleBindableModel> sectionClickedListener)
    {
        mSectionClickedListener = sectionClickedListener;
    }

    @Override
    public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false applies the parent's layout params without adding
        // the view, leaving attachment to the list.
        TitleViewHolder<ArticleBindableModel> vh = new TitleViewHolder<>(inflater.inflate(R.layout.list_item_title, parent, false));
        vh.setOnClickListener(mSectionClickedListener);

        return vh;
    }

}
