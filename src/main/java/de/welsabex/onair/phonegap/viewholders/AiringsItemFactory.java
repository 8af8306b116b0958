/*
 * Creates view holders for the airings list: section titles that report station clicks (type 14),
 * airing rows (type 6), placeholder title rows (type 12), and ad slots from type 15 up. The two
 * listeners come from the constructor and are attached to each holder as they are, including when
 * they are null.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.welsabex.onair.phonegap.R;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

public class AiringsItemFactory implements ViewHolderFactory {
    ItemClickedListener<DefaultBindableModel.AiringBindableModel> mAiringClickedListener;
    ItemClickedListener<DefaultBindableModel.StationBindableModel> mStationClickedListener;

    public AiringsItemFactory(ItemClickedListener<DefaultBindableModel.AiringBindableModel> airingClickedListener,ItemClickedListener<DefaultBindableModel.StationBindableModel> stationClickedListener) {
        mAiringClickedListener = airingClickedListener;
        mStationClickedListener = stationClickedListener;
    }

    @Override
    public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        AiringViewHolder airingViewHolder;
        TitleViewHolder titleViewHolder;
        switch(viewType){
           case 14:
               titleViewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_section_title, parent, false));
               // Section titles report the bound model to the station listener.
               titleViewHolder.setOnClickListener(mStationClickedListener);
               return  titleViewHolder;

            case 6:
                airingViewHolder = new AiringViewHolder(layoutInflater.inflate(R.layout.list_item_image_title_subhead_progress, parent, false));
                airingViewHolder.setOnClickListener(mAiringClickedListener);
                return airingViewHolder;

            case 12:
                titleViewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_image_placeholder_title, parent, false));
                // Placeholder rows send their clicks to the airing listener, the same one type 6
                // rows use.
                titleViewHolder.setOnClickListener(mAiringClickedListener);
                return titleViewHolder;

            default:
                // view types from 15 upwards are ad slots
                if(15 <= viewType){
                    // The ad index is viewType minus 15, so type 15 gives 0; this factory passes
                    // the constant 1 where the detail factory passes 2.
                    return new AdViewHolder(AdViewHolder.createViewHolder(parent,null,1,viewType - 15));
                }
                // Every other type, including the ones the detail factory handles, yields null.
                return null;
        }
    }
}
