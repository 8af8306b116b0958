/*
 * Shows a vertical list of program categories for the date chosen in the shared OnAirContext, and
 * opens the running airings of a category when its row is tapped. onCreateView injects the fields,
 * builds the list around a SectionDividerAdapter and starts loader 2. That loader's URI comes from
 * getCategoriesContentUri. onLoadFinished either hands a successful result to the adapter or
 * reports a fault through onConnectionError. onResume attaches the hosting activity as loading
 * listener and refreshes the loader URI, and onPause detaches the listener again.
 */
package de.welsabex.onair.phonegap.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.adapters.SectionDividerAdapter;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.DefaultLoader;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.onair.phonegap.viewholders.TitleViewHolder;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.HorizontalDividerItemDecoration;
import de.welsabex.tollo.ui.recyclerView.RecyclerViewEx;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class CategoriesFragment extends ConnectionAwareFragment implements
        LoaderManager.LoaderCallbacks<Task<List<DefaultBindableModel>>> {

    /**
     * Id under which onCreateView, onPause, onResume and retryLoad find the same loader in this
     * fragment's LoaderManager.
     */
    private final int CATEGORIES_LOADERID = 2;

    @Inject
    LoaderFactory mLoaderFactory;
    /**
     * One list instance is kept: onLoadFinished clears and refills it instead of replacing it.
     */
    private List<DefaultBindableModel> mCategoriesResult = new ArrayList();
    private SectionDividerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        OnAirApplication app = (OnAirApplication) getActivity().getApplicationContext();
        // Injection has to come before initLoader below, because onCreateLoader and
        // getCategoriesContentUri read mLoaderFactory, mOnAirContext and mUserManager.
        app.getApplicationComponent().inject(this);

        View view = inflater.inflate(R.layout.fragment_categories, container, false);

        RecyclerViewEx recyclerView = (RecyclerViewEx) view.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView((TextView) view.findViewById(R.id.empty_list_view));

        mAdapter = new SectionDividerAdapter(getActivity(),
                new ArrayList(),
                new CategoriesItemFactory(new ItemClickedListener<DefaultBindableModel.LinkBindableModel>() {
                    @Override
                    public void onItemClick(
                            DefaultBindableModel.LinkBindableModel item) {
                        // A tapped category replaces R.id.container with the airings for that
                        // category's URL. Adding the change to the back stack lets the back button
                        // return to this list.
                        RunningAiringsFragment runningAiringsFragment = RunningAiringsFragment.createGenreAiringsFragment(item.getUrl());
                        FragmentManager fm = getFragmentManager();
                        fm.beginTransaction().replace(R.id.container, runningAiringsFragment)
                                .addToBackStack("").commit();
                    }
                }));

        // Dividers have size 0, and the adapter decides their color and their visibility for each
        // row.
        RecyclerView.ItemDecoration itemDecoration =
                new HorizontalDividerItemDecoration.Builder(getActivity())
                        .size(0)
                        .colorProvider(mAdapter)
                        .visibilityProvider(mAdapter)
                        .build();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(mAdapter);

        // If a loader with this id already exists, for example after a configuration change,
        // initLoader reuses it rather than calling onCreateLoader.
        getLoaderManager().initLoader(CATEGORIES_LOADERID, null, this);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Casting through the raw Loader type is what allows the generically typed loader to be
        // cast to the concrete class. Clearing the listener stops the loader from calling the
        // activity while this fragment is paused.
        ProgressBoltTaskLoader loader = (ProgressBoltTaskLoader) (Loader) getLoaderManager().getLoader(CATEGORIES_LOADERID);
        if (loader != null) {
            loader.setLoadingListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppAnalytics.instance(activity).trackScreenViewCategories();
        }

        // The hosting activity must implement ProgressBoltTaskLoader.OnLoadingListener and be an
        // OnAirActivity, or these casts fail. The loader is given a URI built from the current
        // date and stations, which may differ from the one it was created with.
        DefaultLoader loader = (DefaultLoader) (Loader) getLoaderManager().getLoader(CATEGORIES_LOADERID);
        if (loader != null) {
            loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
            loader.setUri(getCategoriesContentUri());
        }
        ((OnAirActivity) getActivity()).setMasterTitle(getString(R.string.title_activity_categories), false);
    }

    @Override
    public void retryLoad() {
        // Makes the existing loader run again; its result comes back through onLoadFinished.
        getLoaderManager().getLoader(CATEGORIES_LOADERID).forceLoad();
    }

    /**
     * If the selected date is today, the start is the current moment. Otherwise it is 05:01 on the
     * selected date, converted to epoch seconds in the system time zone; for example, picking
     * tomorrow gives tomorrow at 05:01. Without a current user, the stations parameter is left
     * empty.
     */
    private Uri getCategoriesContentUri() {
        LocalDateTime start;
        if (LocalDate.now().isEqual(mOnAirContext.getSelectedDate())) {
            start = LocalDateTime.now();
        } else {
            start = mOnAirContext.getSelectedDate().atTime(5, 1 );
        }
        return Uri.parse(String.format(Locale.US, "content://com.onair/categories?start=%d&stations=%s",
                start.atZone(ZoneId.systemDefault()).toEpochSecond(),
                mUserManager.getCurrentUser() != null ? mUserManager.getCurrentUser().getStationIds() : ""));
    }

    @Override
    public Loader<Task<List<DefaultBindableModel>>> onCreateLoader(int id, Bundle args) {
        return mLoaderFactory.createDataLoader(getActivity(), getCategoriesContentUri());
    }

    @Override
    public void onLoadFinished(Loader<Task<List<DefaultBindableModel>>> loader, Task<List<DefaultBindableModel>> data) {
        // A cancelled task or a null result changes nothing, so the previous categories stay on
        // screen.
        if (data.isFaulted()) {
            onConnectionError(data.getError());
        } else if (!data.isCancelled() && data.getResult() != null) {
            mCategoriesResult.clear();
            mCategoriesResult.addAll(data.getResult());
            mAdapter.setItems(mCategoriesResult);
            ((OnAirActivity) getActivity()).setAdKeywords("");
        }
    }

    @Override
    public void onLoaderReset(
            Loader<Task<List<DefaultBindableModel>>> loader) {

    }

    /**
     * Row type 13 gets the list_item_title layout plus the category click listener. Type 10 gets
     * list_item_section_title with no listener. Any other type yields null.
     */
    private static class CategoriesItemFactory implements ViewHolderFactory {

        ItemClickedListener<DefaultBindableModel.LinkBindableModel> mCategoryClickedListener;

        public CategoriesItemFactory(
                ItemClickedListener<DefaultBindableModel.LinkBindableModel> categoryClickedListener) {
            mCategoryClickedListener = categoryClickedListener;
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            switch (viewType) {
                case 13: {
                    TitleViewHolder titleViewHolder = new TitleViewHolder(inflater.inflate(R.layout.list_item_title, parent, false));
                    titleViewHolder.setOnClickListener(mCategoryClickedListener);
                    return titleViewHolder;
                }
                case 10: {
                    return new TitleViewHolder(inflater.inflate(R.layout.list_item_section_title, parent, false));
                }
                default: {
                    return null;
                }
            }
        }
    }
}
