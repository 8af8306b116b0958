/*
 * Binds a station row with a title, a logo and a checkbox whose state comes from an ItemSelector
 * keyed by station id. Setting a non-null selector makes the row clickable. Each click toggles the
 * station in the selector and shows the returned state on the checkbox.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.tollo.ui.recyclerView.ItemSelector;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;

public class EditableStationViewHolder extends ViewHolderBase<DefaultBindableModel.StationBindableModel> implements View.OnClickListener {

    @SuppressWarnings("WeakerAccess")
    protected TextView title;
    @SuppressWarnings("WeakerAccess")
    protected ImageView image;
    @SuppressWarnings("WeakerAccess")
    protected CheckBox selected;

    private ItemSelector<Long> mSelector;

    public EditableStationViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(de.welsabex.onair.phonegap.R.id.title);
        image = itemView.findViewById(de.welsabex.onair.phonegap.R.id.image);
        selected = itemView.findViewById(de.welsabex.onair.phonegap.R.id.chkSelected);
    }

    @Override
    public void onBindView(DefaultBindableModel.StationBindableModel data) {
        title.setText(data.getTitle());

        // A selector must be set before binding, because it is called here without a null check.
        // The checkbox mirrors the selector's state for this station id.
        selected.setChecked(mSelector.isSelected(data.getStationId()));

        if (data.getImageRequest() != null) {
            // centerInside scales the logo down to fit inside the view without cropping. No load
            // starts when the model has no image request.
            GlideApp.with(itemView.getContext())
                    .load(data.getImageRequest())
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(image);
        }
    }

    public void setSelector(ItemSelector<Long> selector) {
        mSelector = selector;
        // Passing null removes the click listener, so the row no longer reacts to taps.
        itemView.setOnClickListener(mSelector != null ? this : null);
    }

    @Override
    public void onClick(View v) {
        if (mSelector != null) {
            // toggleState returns the new state, which goes straight to the checkbox; for example,
            // a selected station becomes unselected and the box unchecks.
            selected.setChecked(mSelector.toggleState(getItem().getStationId()));
        }
    }
}
