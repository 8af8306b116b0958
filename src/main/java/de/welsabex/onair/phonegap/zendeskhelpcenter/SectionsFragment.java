/*
 * Shows the help-center sections of one category as a vertical list and opens that section's
 * article list when an item is tapped. The category id arrives in the fragment arguments and
 * becomes part of a content URI. A sections loader with id 1 fetches a Task<SectionsModel>, whose
 * result is mapped to bindable models for the adapter. Dependencies are injected from the
 * application component in onCreateView, before the loader starts. onResume and onPause attach and
 * detach the host activity as loading listener, and load errors go to onConnectionError from the
 * superclass.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterSectionsLoader;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.SectionModelToBindableModelMapper;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.SectionsModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.HelpCenterBindableModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.SectionBindableModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.SectionItemFactory;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;

import java.util.ArrayList;

import javax.inject.Inject;

public class SectionsFragment extends ConnectionAwareFragment
        implements LoaderManager.LoaderCallbacks<Task<SectionsModel>> {
    /**
     * Read from the arguments in onCreateView; getContentUri builds on it, so it must be set
     * before the loader is created.
     */
    private String mCategoryId;
    private BindableViewHolderAdapter<HelpCenterBindableModel> mResultAdapter;
    private RecyclerView mResultList;

    @Inject
    UserService mUserManager;

    @Inject
    HelpCenterLoaderFactory mLoaderFactory;

    /**
     * Replaces whatever sits in R.id.container with the tapped section's articles and puts the
     * transaction on the back stack, so Back returns to this list.
     */
    private ItemClickedListener<SectionBindableModel> mSectionClickedListener =
            new ItemClickedListener<SectionBindableModel>() {
                @Override
                public void onItemClick(SectionBindableModel itemModel) {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(
                                    R.id.container,
                                    ArticlesFragment.newInstance(itemModel.Id, itemModel.Title))
                            .addToBackStack("")
                            .commit();
                }
            };

    public static SectionsFragment newInstance(String categoryId) {
        SectionsFragment instance = new SectionsFragment();

        Bundle args = new Bundle();

        // Stored under "categoryid", the same key onCreateView reads it back from.
        args.putCharSequence("categoryid", categoryId);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final OnAirApplication application =
                (OnAirApplication) getActivity().getApplicationContext();
        // Injection has to happen before initLoader below, because onCreateLoader uses
        // mLoaderFactory.
        application.getApplicationComponent().inject(this);

        final View view = inflater.inflate(R.layout.fragment_zendesk_sections, container, false);

        mCategoryId = getArguments().getString("categoryid");

        mResultList = (RecyclerView) view.findViewById(R.id.list);
        // Declares that the list's own size does not change with its contents, so the RecyclerView
        // can skip relayout when items change.
        mResultList.setHasFixedSize(true);

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mResultList.setLayoutManager(llm);

        // Starts with an empty list; items arrive only in onLoadFinished.
        mResultAdapter =
                new BindableViewHolderAdapter<>(
                        getActivity(),
                        new ArrayList<HelpCenterBindableModel>(),
                        new SectionItemFactory(mSectionClickedListener));
        mResultList.setAdapter(mResultAdapter);

        // The host must be an AppCompatActivity or the cast throws ClassCastException; without an
        // action bar the title is simply not set.
        final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        final ActionBar supportActionBar = appCompatActivity.getSupportActionBar();

        if (supportActionBar != null) {
            supportActionBar.setTitle(getString(R.string.title_activity_help_center));
        }

        // Id 1 is this fragment's only loader, and retryLoad, onResume and onPause look it up by
        // the same id. initLoader reuses an existing loader with that id instead of creating a new
        // one.
        getLoaderManager().initLoader(1, null, this);

        return view;
    }

    @Override
    public void retryLoad() {
        // Reloads the existing loader instead of creating a new one; it relies on onCreateView
        // having registered loader 1.
        getLoaderManager().getLoader(1).forceLoad();
    }

    @Override
    public void onResume() {
        super.onResume();

        final Context context = getContext();

        if (context != null) {
            AppAnalytics.instance(context).trackScreenViewHelpCenterSections();
        }

        // The loader can outlive a pause, so the listener and URI are set again here. getLoader
        // returns null when no loader with id 1 exists yet, which is why the result is checked.
        HelpCenterSectionsLoader loader =
                (HelpCenterSectionsLoader) (Loader) getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
            loader.setUri(getContentUri());
        }
    }

    @Override
    public void onPause() {
        // Removes the activity as listener while paused, so the loader stops reporting progress to
        // it.
        HelpCenterSectionsLoader loader =
                (HelpCenterSectionsLoader) (Loader) getLoaderManager().getLoader(1);
        if (loader != null) {
            loader.setLoadingListener(null);
        }

        super.onPause();
    }

    private Uri getContentUri() {
        return Uri.parse(
                String.format("content://com.zendesk.helpcenter/categories?categoryid=%s", mCategoryId));
    }

    @Override
    public Loader<Task<SectionsModel>> onCreateLoader(int id, Bundle args) {
        // The host activity must implement ProgressBoltTaskLoader.OnLoadingListener, as
        // ZendeskActivity does, or this cast throws ClassCastException.
        final HelpCenterSectionsLoader loader =
                mLoaderFactory.createSectionsLoader(getActivity(), getContentUri());
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<SectionsModel>> loader, Task<SectionsModel> task) {
        // A faulted task is passed to the superclass as a connection error, and the list keeps
        // what it showed before.
        if (task.isFaulted()) {
            onConnectionError(task.getError());

            return;
        }

        // Cancelled or empty results are ignored without an error, leaving the current items on
        // screen.
        if (task.isCancelled() || task.getResult() == null) {
            return;
        }

        // Maps the loaded sections to bindable models and hands them to the adapter.
        mResultAdapter.setItems(new SectionModelToBindableModelMapper().transform(task.getResult()));
    }

    /**
     * Nothing is cleared here, so the adapter keeps the items it last received.
     */
    @Override
    public void onLoaderReset(Loader<Task<SectionsModel>> loader) {

    }
}
