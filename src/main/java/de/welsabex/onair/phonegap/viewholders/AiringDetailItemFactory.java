/*
 * Maps the integer view types of the airing detail list to view holders, inflating the matching
 * layout and attaching one of six click adapters. Each adapter unwraps the clicked model into the
 * arguments of one DetailItemsClickedListener method, so the rows never call that listener
 * directly. Every adapter checks the listener for null, so a factory built with null produces rows
 * whose clicks are ignored. Types 0 to 11 get fixed holders, types from 15 up become ad slots, and
 * all other types get null.
 */
package de.welsabex.onair.phonegap.viewholders;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.AiringBindableModel;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.AiringHeaderBindableModel;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.LinkBindableModel;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel.ReminderBindableModel;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

public class AiringDetailItemFactory implements ViewHolderFactory {
    /**
     * Single receiver for all row clicks; may be null, which every adapter tolerates.
     */
    private final DetailItemsClickedListener mClickedListener;

    /**
     * Callbacks the host implements, one for each kind of clickable detail row.
     */
    public interface DetailItemsClickedListener {
        void onWebLinkClicked(Uri uri);
        void onImageClicked(AiringHeaderBindableModel model);
        void onReminderClicked(boolean enabled);
        void onAiringClicked(long stationId, long airingId, String title);
        void onMoreOtherRunsClicked(DefaultBindableModel model);
        void onMoreParticipantsClicked(DefaultBindableModel model);
    }

    /**
     * Shared by the header's trailer button, participant rows, link rows and title-subhead rows;
     * each click passes its model's url through Uri.parse.
     */
    private final ItemClickedListener<LinkBindableModel> mWeblinkClickedListener = new ItemClickedListener<LinkBindableModel>() {
        @Override
        public void onItemClick(LinkBindableModel item) {
            if (mClickedListener != null) {
                mClickedListener.onWebLinkClicked(Uri.parse(item.getUrl()));
            }
        }
    };


    /**
     * Only the header row (type 0) uses this adapter, and it hands over the whole header model.
     */
    private final ItemClickedListener<AiringHeaderBindableModel> mImageClickedListener = new ItemClickedListener<AiringHeaderBindableModel>() {
        @Override
        public void onItemClick(AiringHeaderBindableModel item) {
            if (mClickedListener != null) {
                mClickedListener.onImageClicked(item);
            }
        }
    };

    private final  ItemClickedListener<ReminderBindableModel> mReminderClickedListener = new ItemClickedListener<ReminderBindableModel>() {
        @Override
        public void onItemClick(ReminderBindableModel item) {
            if (mClickedListener != null) {
                // Passes the reminder model's IsEnabled field as it stands at click time.
                mClickedListener.onReminderClicked(item.IsEnabled);
            }
        }
    };

    private final ItemClickedListener<AiringBindableModel> mAiringClickedListener = new ItemClickedListener<AiringBindableModel>() {
        @Override
        public void onItemClick(AiringBindableModel item) {
            if (mClickedListener != null) {
                // Only three values leave the row: the receiver gets station id, airing id and
                // title rather than the model.
                mClickedListener.onAiringClicked(item.getStationId(), item.getId(), item.getTitle());
            }
        }
    };

    /**
     * Used by type 7 rows; the whole row model is passed on.
     */
    private final ItemClickedListener<DefaultBindableModel> mMoreOtherRunsClickedListener = new ItemClickedListener<DefaultBindableModel>() {
        @Override
        public void onItemClick(DefaultBindableModel item) {
            if (mClickedListener != null) {
                mClickedListener.onMoreOtherRunsClicked(item);
            }
        }
    };

    /**
     * Used by type 5 rows; the whole row model is passed on.
     */
    private final ItemClickedListener<DefaultBindableModel> mMoreParticipantsClickedListener = new ItemClickedListener<DefaultBindableModel>() {
        @Override
        public void onItemClick(DefaultBindableModel item) {
            if (mClickedListener != null) {
                mClickedListener.onMoreParticipantsClicked(item);
            }
        }
    };

    public AiringDetailItemFactory(DetailItemsClickedListener airingDetailsFragment) {
        mClickedListener = airingDetailsFragment;
    }

    @Override
    public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        AiringDetailsHeaderViewHolder imageTrailerViewHolder;
        TitleViewHolder titleViewHolder;
        TitleSubheadViewHolder titleSubheadViewHolder;
        LinkViewHolder linkViewHolder;
        ParticipantViewHolder participantViewHolder;
        AiringViewHolder airingViewHolder;
        ReminderViewHolder reminderViewHolder;
        // These numbers must match the getViewType values of the models in the list; type 6 uses
        // the same layout and holder as type 6 in AiringsItemFactory.
        switch (viewType) {
            case 0:
                imageTrailerViewHolder = new AiringDetailsHeaderViewHolder(layoutInflater.inflate(R.layout.list_item_detail_image_trailer, parent, false));
                // The trailer button reports through the weblink adapter, which compiles because
                // the header model is passed as a LinkBindableModel; taps on the row body report
                // as image clicks.
                imageTrailerViewHolder.setOnTrailerClickedListener(mWeblinkClickedListener);
                imageTrailerViewHolder.setOnClickListener(mImageClickedListener);
                return imageTrailerViewHolder;
            case 1:
                reminderViewHolder = new ReminderViewHolder(layoutInflater.inflate(R.layout.list_item_title_subhead_button, parent, false));
                reminderViewHolder.setOnButtonClickListener(mReminderClickedListener);
                return reminderViewHolder;
            case 2:
                // Types 2, 3, 8 and 10 are TitleViewHolders with no click listener and differ only
                // in layout.
                return new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_subhead, parent, false));
            case 3:
                return new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_expandable_textview, parent, false));
            case 4:
                participantViewHolder = new ParticipantViewHolder(layoutInflater.inflate(R.layout.list_item_participant, parent, false));
                participantViewHolder.setOnClickListener(mWeblinkClickedListener);
                return participantViewHolder;
            case 5:
                // Types 5 and 7 share the title layout and differ only in their adapter: 5 reports
                // more participants, 7 reports more other runs.
                titleViewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_title, parent, false));
                titleViewHolder.setOnClickListener(mMoreParticipantsClickedListener);
                return titleViewHolder;
            case 6:
                airingViewHolder = new AiringViewHolder(layoutInflater.inflate(R.layout.list_item_image_title_subhead_progress, parent, false));
                airingViewHolder.setOnClickListener(mAiringClickedListener);
                return airingViewHolder;
            case 7:
                titleViewHolder = new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_title, parent, false));
                titleViewHolder.setOnClickListener(mMoreOtherRunsClickedListener);
                return titleViewHolder;
            case 8:
                return new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_title, parent, false));
            case 9:
                linkViewHolder = new LinkViewHolder(layoutInflater.inflate(R.layout.list_item_icon_title, parent, false));
                linkViewHolder.setOnClickListener(mWeblinkClickedListener);
                return linkViewHolder;
            case 10:
                return new TitleViewHolder(layoutInflater.inflate(R.layout.list_item_section_title, parent, false));
            case 11:
                titleSubheadViewHolder = new TitleSubheadViewHolder(layoutInflater.inflate(R.layout.list_item_title_subhead, parent, false));
                titleSubheadViewHolder.setOnClickListener(mWeblinkClickedListener);
                return titleSubheadViewHolder;
            default:
                // view types from 15 upwards are ad slots
                if(15 <= viewType){
                    // Example: view type 17 yields ad index 2; null and the constant 2 are passed
                    // to AdViewHolder.createViewHolder as they stand.
                    return new AdViewHolder(AdViewHolder.createViewHolder(parent,null,2,viewType - 15));
                }
                // Types 12 to 14 and any negative type end up here and get no holder.
                return null;
        }
    }
}
