/*
 * Connects an AppCompat SearchView to the app's searchable configuration. Typed text feeds delayed
 * suggestion queries against local airing data, and submitting or picking a suggestion launches
 * the configured search activity. A text change at or above the suggest threshold posts a delayed
 * message to DelayedKeypressHandler, which starts a QuerySuggestionsTask. That task's result
 * arrives on the UI thread as a MatrixCursor handed to the suggestions adapter. A new query,
 * too-short text or a launched search first cancels both the pending message and the running task;
 * mCurrentSearchQuery keeps the last typed text for the launch intent.
 */
package de.welsabex.onair.phonegap.controls;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.SearchDataService;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.inject.Inject;

import org.threeten.bp.ZoneId;

import timber.log.Timber;

public class AiringSearchView implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    /**
     * Message code for the delayed suggestion trigger; cancelSuggestionQuery removes pending
     * messages by this same code.
     */
    private final int TRIGGER_SERACH = 11234;
    /**
     * Column layout of the suggestion cursors; each row built in QuerySuggestionsTask fills them
     * in this order: row counter, displayed title, then the title used as the search query.
     */
    private final String[] SEARCH_SUGGEST_COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_QUERY
    };
    /**
     * Held weakly so this helper does not keep the activity or the view alive; both are
     * dereferenced without a null check when a search is launched.
     */
    private final WeakReference<Activity> mContext;
    private final WeakReference<SearchView> mSearchView;
    private final SearchableInfo mSearchable;
    private AiringSearchViewAdapter mAdapter;
    private DelayedKeypressHandler mDelayKeyPressHandler;
    @Inject
    SearchDataService mDataService;
    @Inject
    OnAirContext mOnAirContext;
    /**
     * Last search query
     */
    private String mCurrentSearchQuery;
    private QuerySuggestionsTask mCurrentQueryTask = null;
    private boolean mCollapseOnSubmit = false;
    private Bundle mSearchActivityIntentExtra;

    public AiringSearchView(SearchView searchView, Activity context) {
        if (searchView == null) {
            throw new IllegalStateException("SearchView cannot be null");
        }
        if (context == null) {
            throw new IllegalStateException("Acitivity cannot be null");
        }
        mContext = new WeakReference<>(context);
        mSearchView = new WeakReference<>(searchView);

        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
        mSearchable = searchManager.getSearchableInfo(context.getComponentName());

        // Without searchable info the constructor stops here: nothing is injected, no adapter or
        // handler is created and no listeners are registered, so none of the callbacks below are
        // wired to the view.
        if (mSearchable == null) {
            //Cannot show search-suggestions without searchable.xml configuration
            Timber.e(new ClassNotFoundException("Searchable info not set for " + context.getLocalClassName()));
            return;
        }
        ((OnAirApplication) context.getApplicationContext()).getApplicationComponent().inject(this);
        searchView.setSearchableInfo(mSearchable);
        // The adapter starts without a cursor and maps only the display-text column to the row's
        // text view; later cursors are swapped in through changeCursor.
        searchView.setSuggestionsAdapter(mAdapter = new AiringSearchViewAdapter(context, R.layout.view_searchsuggestion, null,
                new String[]{SearchManager.SUGGEST_COLUMN_TEXT_1}, new int[]{android.R.id.text1}));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        // Handler() binds to the looper of the constructing thread, so the delayed trigger runs
        // there, normally the UI thread.
        mDelayKeyPressHandler = new DelayedKeypressHandler(this);
    }

    public SearchView getSearchView() {
        return mSearchView.get();
    }

    public void setCollapseOnSubmit(boolean collapseOnSubmit) {
        mCollapseOnSubmit = collapseOnSubmit;
    }

    public Bundle getSearchActivityIntentExtra() {
        return mSearchActivityIntentExtra;
    }

    /**
     * Set extra parameters, which should be used in the intent
     * sent when clicking on a suggestion ({@link #onSuggestionClick(int)})
     * or submitting the search ({@link #onQueryTextSubmit(String)})
     */
    public void setSearchActivityIntentExtra(Bundle extra) {
        mSearchActivityIntentExtra = extra;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submission checks the trimmed length, while onQueryTextChange checks the raw length.
        // With a threshold of 3, "  ab " trims to length 2 and launches nothing. Returning true in
        // both cases tells SearchView the submit was handled.
        if (!TextUtils.isEmpty(query) && query.trim().length() >= mSearchable.getSuggestThreshold() ) {
            //Start search activity with the query
            startSearchActivity(Intent.ACTION_SEARCH, null, query);
        }
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        mCurrentSearchQuery = newText;
        // Null text, or text below the threshold, cancels pending work and empties the list;
        // changeCursor(null) also closes the previous cursor.
        if (newText == null || newText.length() < mSearchable.getSuggestThreshold()) {
            cancelSuggestionQuery();
            if (mAdapter.getCursor() != null) {
                mAdapter.changeCursor(null);
            }
            return true;
        } else {
            // A query starts 800 ms after a qualifying change. Each further change posts another
            // message, and every delivered message restarts the query with the latest text.
            mDelayKeyPressHandler.sendEmptyMessageDelayed(TRIGGER_SERACH, 800);
        }
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves the highlighting of a suggestion to SearchView's default
        // handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        Cursor cursor = mAdapter.getCursor();
        // The suggestion's query column, not its display column, becomes the search query; in the
        // rows built here both hold the title.
        if (cursor != null && cursor.moveToPosition(position)) {
            String query = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
            //Start search activity with the query
            startSearchActivity(Intent.ACTION_SEARCH, null, query);
        }

        return true;
    }

    private void startSearchActivity(String action, Uri data, String query) {
        // Cancelling first keeps a late suggestion result from refilling the list after the search
        // has started.
        cancelSuggestionQuery();
        //Collapse search view
        if (mCollapseOnSubmit) {
            mSearchView.get().onActionViewCollapsed();
        } else {
            mSearchView.get().clearFocus();
        }

        Intent intent = new Intent(action);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            intent.setData(data);
        }
        if (mSearchActivityIntentExtra != null) {
            // Extras are copied key by key with getString, so the bundle is expected to hold
            // string values.
            for (String key : mSearchActivityIntentExtra.keySet()) {
                intent.putExtra(key, mSearchActivityIntentExtra.getString(key));
            }
        }
        // USER_QUERY always carries the last typed text, while QUERY carries the submitted text or
        // the clicked suggestion's query.
        intent.putExtra(SearchManager.USER_QUERY, mCurrentSearchQuery);
        if (query != null) {
            intent.putExtra(SearchManager.QUERY, query);
        }

        // An explicit component targets the search activity named in the searchable configuration.
        intent.setComponent(mSearchable.getSearchActivity());
        mContext.get().startActivity(intent);
    }

    /**
     * Starts a new suggestion query for the current search text, cancelling any pending one
     */
    private void reuqestSearchSuggestions() {
        cancelSuggestionQuery();
        // Constructing the task starts its query at once; the field keeps the task so that later
        // cancellations reach it.
        mCurrentQueryTask = new QuerySuggestionsTask(mCurrentSearchQuery);
    }

    /**
     * Cancels the pending delayed trigger and the running suggestion query
     */
    private void cancelSuggestionQuery() {
        mDelayKeyPressHandler.removeMessages(TRIGGER_SERACH);
        if (mCurrentQueryTask != null) {
            mCurrentQueryTask.cancel();
        }
    }

    private class QuerySuggestionsTask {
        /**
         * Only marks the task as stale: the token is checked when the result arrives and is not
         * passed to the data service.
         */
        final CancellationTokenSource mCts = new CancellationTokenSource();

        QuerySuggestionsTask(String query) {
            getSuggestions(query);
        }

        public void cancel() {
            mCts.cancel();
        }

        private void getSuggestions(String searchQuery) {
            // Searches from the start of the selected date in the device's time zone, passing 10
            // to the data service. The continuation runs on the UI thread, so it can update the
            // adapter directly.
            mDataService.queryLocalAirings(searchQuery, mOnAirContext.getSelectedDate().atStartOfDay(ZoneId.systemDefault()), 10)
                    .continueWith(new Continuation<List<DefaultBindableModel>, Object>() {
                        @Override
                        public Object then(Task<List<DefaultBindableModel>> task) throws Exception {
                            // The result is dropped if the load failed or was cancelled, if a
                            // newer query or a launch cancelled this task, or if the activity is
                            // gone or finishing.
                            if (!task.isFaulted() && !task.isCancelled() && !mCts.isCancellationRequested() && mContext.get() != null && !mContext.get().isFinishing()) {
                                List<DefaultBindableModel> result = task.getResult();

                                MatrixCursor cursore = new MatrixCursor(SEARCH_SUGGEST_COLUMNS);

                                int i = 0;
                                for (DefaultBindableModel model : result) {
                                    // The counter gives each row a distinct _id from 0 upward,
                                    // since cursor adapters need an _id column; the title fills
                                    // both the text column and the query column.
                                    String row[] = {String.valueOf(i++), model.getTitle(), model.getTitle()};
                                    cursore.addRow(row);
                                }
                                // changeCursor closes the cursor that was shown before.
                                mAdapter.changeCursor(cursore);
                            }
                            return null;
                        }
                    }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Static, with a weak reference to the search view, so queued messages do not keep that view
     * alive; every message it receives starts a suggestion query.
     */
    private static class DelayedKeypressHandler extends Handler {
        private final WeakReference<AiringSearchView> mSearchView;

        public DelayedKeypressHandler(AiringSearchView view) {
            mSearchView = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            AiringSearchView view = mSearchView.get();
            if (view != null) {
                view.reuqestSearchSuggestions();
            }
        }
    }

    private static class AiringSearchViewAdapter extends SimpleCursorAdapter {
        private final LayoutInflater inflater;
        private int layout;
        private Cursor cr;

        public AiringSearchViewAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
            super(context, layout, c, from, to, 0);
            this.layout = layout;
            // Assigns CursorAdapter's protected mContext field.
            this.mContext = context;
            this.inflater = LayoutInflater.from(context);
            this.cr = c;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Inflates the layout given to the constructor without attaching it to the parent.
            return this.inflater.inflate(this.layout, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            super.bindView(view, context, cursor);

            // The root of the row layout must be a TextView; the display text is set again after
            // the superclass has bound the row.
            TextView tv = (TextView) view;
            final int textIndex = cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
            String text = cursor.getString(textIndex);
            tv.setText(text);
        }

    }

}
