/*
 * Runs a search for the query passed in the arguments and lists the matching airings. onCreateView
 * injects dependencies, builds an empty adapter and starts loader 1, whose URI carries the encoded
 * query and a start in epoch seconds. onLoadFinished replaces the list with each non-empty result
 * or shows a no-result message. The host activity is cast to OnAiringSelectedListener in onAttach
 * and to ProgressBoltTaskLoader.OnLoadingListener for loader progress, attached on resume and
 * detached on pause, while the page number survives recreation through the saved state.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.DefaultLoader;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.daos.SearchLoader;
import de.welsabex.onair.phonegap.viewholders.AiringsItemFactory;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.RecyclerViewEx;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class SearchFragment extends ConnectionAwareFragment implements LoaderManager.LoaderCallbacks<Task<List<DefaultBindableModel>>>{
    private String mQuery;

    /**
     * Id of the single search loader, used for creation, listener updates and retries.
     */
    private final int SEARCH_LOADERID = 1;
    private BindableViewHolderAdapter<DefaultBindableModel> mAdapter;
    private OnAiringSelectedListener mAiringSelectedListener = null;

    @Inject
    LoaderFactory mLoaderFactory;

    private boolean mIsLoading = false;
    public static SearchFragment createSearchFragment(String query) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("query", query);
        fragment.setArguments(args);

        return fragment;
    }

    private TextView mEmptyListTextView;
    /**
     * Restored in onCreateView, 1 when there is no saved state, and written back in
     * onSaveInstanceState.
     */
    private int mPage = 0;

    /**
     * Injection comes before initLoader because onCreateLoader, called from it, reads the injected
     * factory and getContentUri reads the injected context.
     */
    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        View ret = inflater.inflate(R.layout.fragment_search, container, false);

        if (getArguments() != null) {
            // A missing query key gives an empty query.
            mQuery = getArguments().getString("query", "");
        }
        mPage = savedInstanceState == null ? 1 : savedInstanceState.getInt("page", 1);

        RecyclerViewEx listView = (RecyclerViewEx)ret.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        mEmptyListTextView = (TextView) ret.findViewById(R.id.empty_list_view);
        // The empty view replaces the list while the adapter has no items; its text becomes the
        // no-result message only after an empty result.
        listView.setEmptyView(mEmptyListTextView);

        // Starts empty; rows react only to airing clicks, since no station listener is passed.
        mAdapter = new BindableViewHolderAdapter<DefaultBindableModel>(getActivity(), new ArrayList<DefaultBindableModel>(), new AiringsItemFactory(new ItemClickedListener<DefaultBindableModel.AiringBindableModel>() {
            @Override
            public void onItemClick(DefaultBindableModel.AiringBindableModel model) {
                if (mAiringSelectedListener != null && model != null) {
                    mAiringSelectedListener.onAiringSelected(model.getStationId(), model.getId(), model.getTitle());
                }
            }
        }, null));
        listView.setAdapter(mAdapter);
        listView.requestFocus();

        getLoaderManager().initLoader(SEARCH_LOADERID, null, SearchFragment.this);

        return ret;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("page", mPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mAiringSelectedListener = (OnAiringSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement OnAiringSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAiringSelectedListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops the listener so the loader stops reporting progress to the activity after the
        // pause.
        @SuppressWarnings("rawtypes") ProgressBoltTaskLoader loader = (ProgressBoltTaskLoader) (Loader) getLoaderManager().getLoader(SEARCH_LOADERID);
        if (loader != null) {
            loader.setLoadingListener(null);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onResume() {
        super.onResume();

        Context context = getContext();
        if (context != null)
            AppAnalytics.instance(context).trackScreenViewSearch();

        // Expects the loader from onCreateView to exist and be a DefaultLoader, otherwise this
        // cast throws; setting the listener undoes onPause.
        DefaultLoader loader = (DefaultLoader) (Loader) getLoaderManager().getLoader(SEARCH_LOADERID);
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
    }

    @Override
    public void retryLoad() {
        // Reruns the loader with the URI chosen when it was created.
        getLoaderManager().getLoader(SEARCH_LOADERID).forceLoad();
    }

    /**
     * Searches from the later of now and the start of the selected day in the system zone. Today's
     * midnight is already past, so today searches from now; a future day searches from its
     * midnight. The query is encoded, so the loader reads back exactly what the user typed.
     */
    private Uri getContentUri(int start, int pageNumber) {
        ZonedDateTime now = ZonedDateTime.now();
        ZonedDateTime otherDate = mOnAirContext.getSelectedDate().atStartOfDay(ZoneId.systemDefault());
        if (otherDate.isBefore(now)) {
            otherDate = now;
        }
        // Example: query a b is encoded as a%20b, and start is the chosen moment in whole epoch
        // seconds.
        return Uri.parse(String.format("content://com.onair/search?query=%s&start=%s", Uri.encode(mQuery), otherDate.toEpochSecond()));
    }

    /**
     * Holds the last non-empty result; it is handed to the adapter and refilled on each later
     * result.
     */
    private List<DefaultBindableModel> searchresult = new ArrayList<>();

    @Override
    public Loader<Task<List<DefaultBindableModel>>> onCreateLoader(int id, Bundle args) {
        // The URI, including its start moment, is fixed when the loader is created, and later
        // loads reuse it.
        SearchLoader loader = mLoaderFactory.createSearchLoader(getActivity(), getContentUri(0, mPage));
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<List<DefaultBindableModel>>> loader, Task<List<DefaultBindableModel>> data) {
        if (data.isFaulted()) {
            // Faults go to the inherited connection-error handling and leave the shown list
            // unchanged.
            onConnectionError(data.getError());
        } else {
            // in case it was canceled, we have nothing
            if (data.isCancelled()) {
                return;
            }
            // we have a payload
            if (data.getResult() == null) {
                return;
            }

            List<DefaultBindableModel> displayed = data.getResult();
            // An empty result clears the list and lets the empty view show the no-result text; a
            // non-empty one replaces the shown items.
            if (displayed.size() <= 0) {
                searchresult.clear();
                mAdapter.setItems(null);
                mEmptyListTextView.setText(R.string.search_remote_noresult);
            } else {
                searchresult.clear();
                searchresult.addAll(displayed);
                mAdapter.setItems(searchresult);
                mIsLoading = false;
            }
        }
    }

    /**
     * Nothing is released here; the adapter keeps its items.
     */
    @Override
    public void onLoaderReset(Loader<Task<List<DefaultBindableModel>>> loader) {

    }
}
