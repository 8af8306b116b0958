/*
 * Shows every station in one alphabetical list, grouped under initial-letter headings, with a
 * checkbox per station, and reports which station ids are selected. The hosting
 * EditStationsActivity pushes the loaded station map and the current selection through
 * onStationsLoaded. That call builds the grouped model list once and then passes the selection to
 * a MultiItemSelector. The item factory hands that same selector to every station row, and
 * getSelectedStations reads it back while keeping the order the selection was first given in.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.EditStationsActivity;
import de.welsabex.onair.phonegap.adapters.SectionDividerAdapter;
import de.welsabex.onair.phonegap.daos.ImageRequest;
import de.welsabex.onair.phonegap.daos.Station;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.onair.phonegap.viewholders.EditableStationViewHolder;
import de.welsabex.onair.phonegap.viewholders.TitleViewHolder;
import de.welsabex.tollo.ui.recyclerView.BindableModel;
import de.welsabex.tollo.ui.recyclerView.HorizontalDividerItemDecoration;
import de.welsabex.tollo.ui.recyclerView.ItemSelector;
import de.welsabex.tollo.ui.recyclerView.MultiItemSelector;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SelectStationsFragment extends Fragment implements IStationsEditor, EditStationsActivity.OnStationsLoadedListener {
    // view types used by the list items
    private static final int VIEW_TYPE_SECTION_TITLE = 10;
    /**
     * Must differ from VIEW_TYPE_SECTION_TITLE, because createViewHolder switches on this value to
     * pick the row layout.
     */
    private static final int VIEW_TYPE_STATION = 14;

    /**
     * The selection as last handed in, kept in its given order; getSelectedStations uses it to
     * keep earlier-selected ids in their original positions.
     */
    private ArrayList<Long> mSelectedStations = new ArrayList<>();
    /**
     * Heading and station models in display order; passed to the adapter and filled only by the
     * first onStationsLoaded call that sees it empty.
     */
    private ArrayList<BindableModel> mGroupedStationList = new ArrayList<>();
    private RecyclerView mListView;
    private SectionDividerAdapter mStationsAdapter;

    /**
     * Holds the live selection; the factory gives this same instance to every station view holder.
     */
    private MultiItemSelector<Long> mSelector = new MultiItemSelector<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((EditStationsActivity) getActivity()).addStationsLoadedListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ((EditStationsActivity) getActivity()).removeStationsLoadedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        OnAirApplication.incUserActions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        View layout = inflater.inflate(R.layout.fragment_select_stations, container, false);
        mListView = layout.findViewById(R.id.list);
        mListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(mLayoutManager);
        // The adapter also serves as colour and visibility provider for the divider decoration
        // below, so it must exist before that decoration is built.
        mStationsAdapter = new SectionDividerAdapter<>(getActivity(), mGroupedStationList, new EditStationsItemFactory(mSelector));
        mListView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .size(0)
                        .colorProvider(mStationsAdapter)
                        .visibilityProvider(mStationsAdapter)
                        .build()
        );
        mListView.setAdapter(mStationsAdapter);
        return layout;
    }

    @Override
    public List<Long> getSelectedStations() {
        List<Long> result = mSelector.getSelected();
        List<Long> list = new ArrayList<>();
        // keep the original order of stations that are still selected, append newly selected ones
        for (int i = 0; i < mSelectedStations.size(); i++) {
            Long id = mSelectedStations.get(i);
            if (result.contains(id)) {
                list.add(id);
            }
        }
        // Removing the kept ids leaves only those selected since the last setSelectedStations, and
        // they are appended in the selector's order. With mSelectedStations [5, 2, 9] and the
        // selector holding [9, 7, 5], the loop keeps [5, 9] and the result is [5, 9, 7].
        result.removeAll(list);
        list.addAll(result);
        return list;
    }

    @Override
    public void setSelectedStations(List<Long> selectedStations) {
        mSelectedStations.clear();
        // The ids are copied, so this list keeps the order given here as the baseline for
        // getSelectedStations.
        mSelectedStations.addAll(selectedStations);
        mSelector.setSelected(selectedStations);
        // Items go to the adapter only when the view exists and shows no rows yet; once rows are
        // on screen the models are not set again.
        if (mListView != null && mListView.getChildCount() <= 0) {
            mStationsAdapter.setItems(mGroupedStationList);
        }
    }

    @Override
    public void onStationsLoaded(Map<Long, Station> map, List<Long> selectedStations) {
        // The grouped list is built only while it is empty, so later calls just update the
        // selection; an empty map leaves it empty and a later call builds it.
        if (mGroupedStationList.size() <= 0) {
            // Starts as 0 so the first station's initial, unless it is itself a 0 char, opens a
            // heading.
            char currentInitial = 0;
            List<Station> list = new ArrayList<Station>(map.values());
            // Case-insensitive title sorting puts stations with the same initial next to each
            // other, which the single-pass heading check relies on.
            Collections.sort(list, new StationNameComperator());
            for (Station station : list) {
                char firstLetter = Character.toUpperCase(station.title().charAt(0));
                // A heading is added whenever the initial changes: titles Alpha, antenne and
                // Bayern give A, Alpha, antenne, B, Bayern. charAt(0) above throws on an empty
                // title.
                if (firstLetter != currentInitial) {
                    mGroupedStationList.add(new DefaultBindableModel.Builder(VIEW_TYPE_SECTION_TITLE).title(String.valueOf(firstLetter)).asDefaultModel());
                    currentInitial = firstLetter;
                }
                mGroupedStationList.add(new DefaultBindableModel.Builder(VIEW_TYPE_STATION)
                        .title(station.title())
                        .imageRequest(ImageRequest.createLogoRequest(station.logo()))
                        .asStationModel(station.id()));
            }
        }
        // Runs on every call, including repeat loads, so the latest selection from the activity
        // replaces the current one.
        setSelectedStations(selectedStations);
    }


    private static class EditStationsItemFactory implements ViewHolderFactory {
        private ItemSelector<Long> mSelector;

        public EditStationsItemFactory(ItemSelector<Long> selector) {
            mSelector = selector;
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case VIEW_TYPE_SECTION_TITLE:
                    return new TitleViewHolder(inflater.inflate(R.layout.list_item_section_title, parent, false));
                case VIEW_TYPE_STATION:
                    EditableStationViewHolder vh = new EditableStationViewHolder(inflater.inflate(R.layout.list_item_image_title_checkbox, parent, false));
                    vh.setSelector(mSelector);
                    return vh;
            }
            // Any view type other than the two constants gets null.
            return null;
        }

    }

    /**
     * Titles that differ only in case compare as equal, and Collections.sort is stable, so such
     * stations keep the map's value order.
     */
    private static class StationNameComperator implements Comparator<Station> {
        @Override
        public int compare(Station lhs, Station rhs) {
            return lhs.title().compareToIgnoreCase(rhs.title());
        }
    }
}
