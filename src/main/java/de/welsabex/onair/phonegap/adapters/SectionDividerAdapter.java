/*
 * A RecyclerView adapter over BindableModels that also answers FlexibleDividerDecoration. It shows
 * a divider only at items of view type 10 and always colors it light gray.
 */
package de.welsabex.onair.phonegap.adapters;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.tollo.ui.recyclerView.BindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.FlexibleDividerDecoration;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.List;

public class SectionDividerAdapter<T extends BindableModel> extends BindableViewHolderAdapter<T>
        implements FlexibleDividerDecoration.VisibilityProvider, FlexibleDividerDecoration.ColorProvider{

    public SectionDividerAdapter(Context context, List<T> aItems, ViewHolderFactory viewHolderFactory) {
        super(context, aItems, viewHolderFactory);
    }

    @Override
    public boolean isDividerVisible(int position, RecyclerView parent) {
        // position must be a valid item index; for example, an item of view type 10 returns true
        // and any other type returns false.
        BindableModel item = getItem(position);
        // view type 10 marks a section separator
        return item.getViewType() == 10;
    }

    @Override
    public int dividerColor(int position, RecyclerView parent) {
        // The same color is used for every position.
        return Color.LTGRAY;
    }
}
