/*
 * Lists the articles of one help-center section and opens a tapped article in an ArticleFragment.
 * The section id from the arguments becomes a content URI for a loader that the injected factory
 * creates and that delivers a Bolts Task. onLoadFinished maps a successful result into bindable
 * items for the RecyclerView adapter, or passes a fault to the base class's onConnectionError.
 * onCreateView, retryLoad, onResume and onPause all work on the same loader id 1. The host
 * activity must be an AppCompatActivity that implements ProgressBoltTaskLoader.OnLoadingListener.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.ArticleModelToBindableModelMapper;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.ArticlesModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterArticlesLoader;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.ArticleBindableModel;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.ArticleItemFactory;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ui.HelpCenterBindableModel;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class ArticlesFragment extends ConnectionAwareFragment implements LoaderManager.LoaderCallbacks<Task<ArticlesModel>>
{
    private RecyclerView                       mResultList;
    private BindableViewHolderAdapter<HelpCenterBindableModel> mResultAdapter;
    /**
     * Read from the arguments in onCreateView before initLoader runs, because getContentUri builds
     * the query from it.
     */
    private long                               mSectionId;

    @Inject
    HelpCenterLoaderFactory mLoaderFactory;

    /**
     * The section id is stored under "sectionid" and the title under "title", the keys
     * onCreateView reads.
     */
    public static ArticlesFragment newInstance(long sectionId, String title)
    {
        ArticlesFragment fragment = new ArticlesFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putLong("sectionid", sectionId);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticlesFragment()
    {
    }

    /**
     * Handed to ArticleItemFactory so list rows report taps. It replaces the contents of
     * R.id.container with the article and adds the transaction to the back stack, so Back returns
     * to this list.
     */
    private ItemClickedListener<ArticleBindableModel> mSectionClickedListener = new ItemClickedListener<ArticleBindableModel>()
    {

        @Override public void onItemClick(ArticleBindableModel item)
        {
            getFragmentManager().beginTransaction()
                .replace(R.id.container, ArticleFragment.newInstance(item.Title, item.Content))
                .addToBackStack("")
                .commit();
        }


    };

    /**
     * Injection comes first in this method because initLoader at its end can call onCreateLoader,
     * which needs mLoaderFactory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        View rootView = inflater.inflate(R.layout.fragment_zendesk_articles, container, false);

        mSectionId = getArguments().getLong("sectionid");

        mResultList = (RecyclerView) rootView.findViewById(R.id.list);
        mResultList.setHasFixedSize(true);
        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getActivity());
        recyclerLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mResultList.setLayoutManager(recyclerLayoutManager);
        // The adapter starts with an empty list. Rows appear only when onLoadFinished calls
        // setItems.
        mResultAdapter = new BindableViewHolderAdapter<>(getActivity(), new ArrayList<HelpCenterBindableModel>(), new ArticleItemFactory(mSectionClickedListener));
        mResultList.setAdapter(mResultAdapter);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null){
            actionBar.setTitle(getArguments().getString("title"));
        }

        Button btnNewTicket = (Button) rootView.findViewById(R.id.btn_new_ticket);
        btnNewTicket.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){

                startActivity(NewTicketActivity.createIntent(getActivity(), ""));
            }

        });


        // initLoader reuses an existing loader with id 1, for example after a configuration
        // change, instead of creating a new one.
        getLoaderManager().initLoader(1, null, this);

        return rootView;
    }

    @Override
    public void retryLoad() {
        // Makes the existing loader fetch again, typically after onLoadFinished reported a
        // connection error.
        getLoaderManager().getLoader(1).forceLoad();
    }

    @Override public void onResume()
    {
        super.onResume();

        Context app = getContext();
        if(app != null){
            AppAnalytics.instance(app).trackScreenViewHelpCenterArticles();
        }

        // The cast goes through the raw Loader type to get past the generic type check. It
        // re-attaches the activity as listener, which onPause removed, and refreshes the URI.
        HelpCenterArticlesLoader loader = (HelpCenterArticlesLoader) (Loader) getLoaderManager().getLoader(1);
        if(loader != null){
            loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
            loader.setUri(getContentUri());
        }

    }

    @Override
    public void onPause(){
        // Detaches the activity so the loader does not report progress to it while the fragment is
        // paused.
        HelpCenterArticlesLoader loader = (HelpCenterArticlesLoader) (Loader) getLoaderManager().getLoader(1);
        if(loader != null){
            loader.setLoadingListener(null);
        }
        
        super.onPause();
    }


    private Uri getContentUri()
    {
        // Locale.US keeps the id as plain ASCII digits whatever the device locale; for example,
        // section 42 ends the URI with "articles?sectionid=42".
        Uri data = Uri.parse(String.format(Locale.US, "content://com.zendesk.helpcenter/articles?sectionid=%d", mSectionId));
        return data;
    }

    @Override
    public Loader<Task<ArticlesModel>> onCreateLoader(int id, Bundle args)
    {
        // The listener is attached at creation so the first load already reports progress to the
        // activity.
        HelpCenterArticlesLoader loader = mLoaderFactory.createArticlesLoader(getActivity(), getContentUri());
        loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener)getActivity());

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Task<ArticlesModel>> loader, Task<ArticlesModel> result)
    {
        // A fault goes to the base class's error handling, and retryLoad serves for a retry.
        // Cancelled or null results leave the current list unchanged.
        if (result.isFaulted())
        {
            onConnectionError(result.getError());
            return;
        }

        if (result.isCancelled() || result.getResult() == null){
            return;
        }

        // The mapped items replace the adapter's whole list rather than being appended.
        ArticleModelToBindableModelMapper articleModelToBindableModelMapper = new ArticleModelToBindableModelMapper();
        List<HelpCenterBindableModel> list = articleModelToBindableModelMapper.transform(result.getResult());
        mResultAdapter.setItems(list);
    }

    /**
     * The fragment keeps no reference to the loader's data, so there is nothing to release here.
     */
    @Override
    public void onLoaderReset(Loader<Task<ArticlesModel>> loader)
    {

    }
}
