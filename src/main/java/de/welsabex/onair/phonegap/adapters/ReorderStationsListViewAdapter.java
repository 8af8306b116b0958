/*
 * A ListView adapter that shows stations as rows with a title and an image, reading straight from
 * the caller's list, which addAll swaps out before refreshing the view. getView recycles rows
 * through a StationItemViewHolder stored in each row's tag. It loads the station image with Glide,
 * or clears the image when there is no request. Row ids are the station ids, yet the adapter
 * reports them as not stable.
 */
package de.welsabex.onair.phonegap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import de.welsabex.onair.phonegap.GlideApp;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.util.ArrayList;
import java.util.List;

public class ReorderStationsListViewAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag so that a recycled row skips the findViewById lookups.
     */
    public static final class StationItemViewHolder {
        public TextView title;
        public ImageView image;
    }

    private List<DefaultBindableModel.StationBindableModel> _list;
    private LayoutInflater l_Inflater;

    private final int INVALID_ID = -1;

    public ReorderStationsListViewAdapter(Context context, List<DefaultBindableModel.StationBindableModel> list)
    {
        _list = new ArrayList<DefaultBindableModel.StationBindableModel>();
        _list = list;
        l_Inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list rather than appending to it, then tells the view to redraw; a null
     * list makes getCount return 0.
     */
    public void addAll(List<DefaultBindableModel.StationBindableModel> list){
        _list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (_list != null ? _list.size() : 0);
    }

    @Override
    public DefaultBindableModel.StationBindableModel getItem(int position) {
        return _list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions return INVALID_ID instead of throwing; with 3 items, position 3
        // gives -1.
        if (position >= 0 && position < _list.size()) {
            DefaultBindableModel.StationBindableModel item = getItem(position);
            return (long) item.getStationId();
        } else {
            return INVALID_ID;
        }
    }

    @Override
    public boolean hasStableIds() {
        // false tells the ListView that ids may not identify the same row across data changes.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationItemViewHolder l_ViewHolder;
        DefaultBindableModel.StationBindableModel data = getItem(position);

        // A null item produces no view at all.
        if(data == null){
            return null;
        }

        if (convertView == null) {

            convertView = l_Inflater.inflate(R.layout.list_item_image_selectable, parent, false);
            l_ViewHolder = new StationItemViewHolder();
            l_ViewHolder.title = (TextView) convertView.findViewById(R.id.title);
            l_ViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(l_ViewHolder);
        } else {
            l_ViewHolder = (StationItemViewHolder) convertView.getTag();
        }

        l_ViewHolder.title.setText(data.getTitle());

        // Without a request, the pending Glide load and the drawable are both cleared, so a
        // recycled row does not keep the image of the station shown before.
        if(data.getImageRequest() != null) {
            GlideApp.with(parent.getContext())
                    .load(data.getImageRequest())
                    .centerInside()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(l_ViewHolder.image);
        } else {
            // clear cancels any load still aimed at this ImageView before the drawable is removed.
            GlideApp.with(parent.getContext()).clear(l_ViewHolder.image);
            l_ViewHolder.image.setImageDrawable(null);
        }
        return convertView;
    }
}
