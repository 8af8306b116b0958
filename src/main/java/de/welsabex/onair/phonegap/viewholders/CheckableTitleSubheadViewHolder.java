/*
 * Shows one remembered watch item as a title, an optional subhead and a checkbox, and turns a tap
 * on the row into a delete prompt. Binding stores the model's tag as the WatchItem. The click
 * handler reads that stored item, opens a confirmation dialog and, on the positive button, removes
 * the item by id through WatchItemManager. Recycling clears the stored item, so a tap on an
 * unbound row opens no dialog.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.organizer.WatchItem;
import de.welsabex.onair.phonegap.organizer.WatchItemManager;
import de.welsabex.tollo.ui.recyclerView.ItemSelector;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;

public class CheckableTitleSubheadViewHolder<T extends DefaultBindableModel> extends ViewHolderBase<T> implements View.OnClickListener {

    protected TextView title;
    protected TextView subhead;
    protected CheckBox selected;

    private ItemSelector<String> mSelector;

    protected WatchItem item;

    public CheckableTitleSubheadViewHolder(View itemView) {
        super(itemView);
        title = itemView.findViewById(R.id.title);
        subhead = itemView.findViewById(R.id.subhead);
        selected = itemView.findViewById(R.id.chkSelected);
        // The whole row is clickable from construction on, not just the checkbox.
        itemView.setOnClickListener(this);
    }

    @Override
    public void onBindView(T data) {
        title.setText(data.getTitle());
        // The model's tag must be a WatchItem or null; a tag of any other type makes this cast
        // throw a ClassCastException.
        item = (WatchItem) data.getTag();
        if (!TextUtils.isEmpty(data.getSubhead())) {
            subhead.setText(data.getSubhead());
            subhead.setVisibility(View.VISIBLE);
        } else {
            subhead.setVisibility(View.GONE);
        }
        // The checkbox is shown checked for every bound row, whatever the model holds.
        selected.setChecked(true);
    }

    public void setSelector(ItemSelector<String> selector) {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        if (item != null) {
            final Context ctx = itemView.getContext();
            // The dialog is built on a ContextThemeWrapper so that it takes the
            // ThemeDialog_AlertDialog style instead of the surrounding theme.
            new AlertDialog.Builder(new ContextThemeWrapper(ctx, R.style.ThemeDialog_AlertDialog))
                    .setMessage(ctx.getString(R.string.dialog_delete_remember_item_text, item.getName()))
                    .setTitle(ctx.getString(R.string.dialog_delete_remember_item_title))
                    .setPositiveButton(R.string.dialog_delete_remember_item_btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Removal goes by the item's id and happens only after the user
                            // confirms; the negative button only dismisses the dialog.
                            WatchItemManager.removeWatchItem(ctx, item.getId());
                        }
                    })
                    .setNegativeButton(R.string.dialog_delete_remember_item_btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onViewRecycled() {
        super.onViewRecycled();
        item = null;
    }
}
