/*
 * Runs a chat with a bot service and shows the user's queries and the bot's answers as one growing
 * list. onStart asks for an opening message when the list is empty. QueryActionListener adds each
 * accepted query and calls doRequest. doRequest shows a busy placeholder, which the result of ask
 * later fills or removes on the UI thread. Answers that list broadcasts become clickable
 * AiringSpan links to airing details. Across recreation, the messages are parked in the injected
 * ChatBotDataService in onSaveInstanceState and taken back in onCreateView.
 */
package de.welsabex.onair.phonegap.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.AiringDetailsActivity;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.controls.SpaceItemDecoration;
import de.welsabex.onair.phonegap.daos.CancelableTask;
import de.welsabex.onair.phonegap.daos.chatbot.Broadcast;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotDataService;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotResponse;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.viewholders.ChatMessageBindableModel;
import de.welsabex.onair.phonegap.viewholders.ChatResponseViewHolder;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * A Fragment which implements a chat bot interface
 */
public class ChatBotFragment extends Fragment {

    /**
     * These serve both as the view type of each ChatMessageBindableModel and as the cases in
     * ChatItemFactory, so the two must match.
     */
    static final int VIEWTYPE_RESPONSE = 0;
    static final int VIEWTYPE_REQUEST = 1;

    @Inject
    ChatBotDataService dataService;

    @Inject
    TextFormatHelper mTextFormatHelper;

    private RecyclerView recyclerView;

    /**
     * Backing list of the adapter built in initRecyclerView. onCreateView fills it with restored
     * messages before that adapter exists.
     */
    private List<ChatMessageBindableModel> items = new ArrayList<>();

    BindableViewHolderAdapter<ChatMessageBindableModel> adapter;

    /**
     * The pending answer, or null. onStop and each new query cancel it.
     */
    private CancelableTask<Void> request;

    /**
     * Scrolls to newly inserted items only if the old last item was visible. For example, with
     * items 0 to 4 and a new item at 5, positionStart - 1 is 4. If position 4 is visible, the list
     * moves to 5; if the user has scrolled up so that 2 is the last visible, the view stays put.
     */
    private RecyclerView.AdapterDataObserver scrollToBottomDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager.findLastVisibleItemPosition() >= positionStart - 1) {
                layoutManager.scrollToPositionWithOffset(positionStart, 0);
            }
        }
    };

    public ChatBotFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);
        View view = inflater.inflate(R.layout.fragment_chatbot, container, false);
        ((AppCompatActivity) getActivity())
                .setSupportActionBar((Toolbar) view.findViewById(R.id.toolbar));
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Restoring needs both a saved state and items left by onSaveInstanceState. Clearing them
        // afterwards keeps them from being added a second time.
        if (savedInstanceState != null && dataService.items != null) {
            items.addAll(dataService.items);
            dataService.items.clear();
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv);
        EditText editQuery = (EditText) view.findViewById(R.id.editQuery);
        editQuery.setOnEditorActionListener(new QueryActionListener());
        initRecyclerView(recyclerView);


        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The messages are copied into the data service, not into the Bundle, so that onCreateView
        // can take them back.
        dataService.items = new ArrayList<>(items);
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends out a chat bot request to the server.
     * @param query The string which get send do the server, can be empty
     * @return a {@link Task} with the chat bot response
     */
    private Task<CharSequence> ask(String query) {
        // onSuccess runs only when getIntent succeeds; faults and cancellation pass on to
        // doRequest unchanged. A null response gives null. A response with a broadcast list gives
        // one line per broadcast, and any other response gives its speech text. An empty broadcast
        // list gives empty text, which doRequest treats as a failure.
        return dataService.getIntent(query).onSuccess(new Continuation<ChatBotResponse, CharSequence>() {
            @Override
            public CharSequence then(Task<ChatBotResponse> task) throws Exception {
                final ChatBotResponse response = task.getResult();
                if (response == null) {
                    return null;
                }
                if (response.broadcasts != null) {
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    for (int i = 0, N = response.broadcasts.size(); i < N; i++) {
                        Broadcast b = response.broadcasts.get(i);
                        String searchText = getString(R.string.chatbot_airing_response,
                                mTextFormatHelper.formatTime(b.start),
                                b.title,
                                b.station.title);
                        // The clickable span covers the first occurrence of the title in the
                        // formatted line.
                        int start = searchText.indexOf(b.title);
                        SpannableString span = new SpannableString(searchText);
                        span.setSpan(new AiringSpan(b.station.id, b.id, b.title), start,
                                start + b.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(span).append("\r\n");
                    }
                    return sb;
                }
                return response.speech;
            }
        });
    }

    /**
     * Starts a chat bot request and adds a placeholder to the RecyclerView adapter for a
     * chat response
     */
    void doRequest(String query) {
        // The placeholder is added before the request starts, and the continuation relies on it
        // being the last item when it updates or removes position getItemCount() - 1.
        final ChatMessageBindableModel responseModel = new ChatMessageBindableModel(VIEWTYPE_RESPONSE, true);
        adapter.add(responseModel);
        request = new CancelableTask<>();
        // The continuation runs on the UI thread because it touches the adapter. It gets the
        // request's cancellation token, which ties it to request.cancel().
        request.setTask(ask(query).continueWith(new Continuation<CharSequence, Void>() {
            @Override
            public Void then(Task<CharSequence> task) throws Exception {
                responseModel.setBusy(false);
                // Only non-empty text fills the placeholder. A fault, a cancellation, or null or
                // empty text removes the last item instead.
                if (!task.isFaulted() && !task.isCancelled() && !TextUtils.isEmpty(task.getResult())) {
                    responseModel.setText(task.getResult());
                    adapter.set(adapter.getItemCount() - 1, responseModel);
                } else {
                    adapter.remove(adapter.getItemCount() - 1);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, request.getCancellationToken()));
    }

    private void initRecyclerView(RecyclerView recyclerView) {
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        // Stacking from the end keeps a short conversation at the bottom of the list.
        llm.setStackFromEnd(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setHasFixedSize(true);
        final int itemSpace = (int) getResources().getDimension(R.dimen.listItemHeaderHeight);
        recyclerView.addItemDecoration(new SpaceItemDecoration(itemSpace,
                itemSpace, itemSpace, false));
        adapter = new BindableViewHolderAdapter(getActivity(), items, new ChatItemFactory(LayoutInflater.from(getContext())));
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(scrollToBottomDataObserver);
    }

    @Override
    public void onDestroyView() {
        if (recyclerView != null) {
            // The observer reads the recyclerView field, so it is unregistered before the view is
            // torn down.
            recyclerView.getAdapter().unregisterAdapterDataObserver(scrollToBottomDataObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // An empty list means there is no restored or started conversation, so an opening message
        // is requested with a null query. Coming back from a stop with messages present does not
        // repeat it.
        if (adapter.getItemCount() == 0) {
            doRequest(null);
        }
    }

    @Override
    public void onStop() {
        // Cancelling and clearing the request on stop keeps a late answer from changing the list
        // while the fragment is stopped.
        if (request != null) {
            request.cancel();
            request = null;
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AppAnalytics.instance(activity).trackScreenViewChatBot();
        }
    }

    /**
     * Both view types use ChatResponseViewHolder and differ only in layout; an unknown type yields
     * null.
     */
    private static class ChatItemFactory implements ViewHolderFactory {

        private LayoutInflater inflater;

        ChatItemFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public ViewHolderBase createViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case VIEWTYPE_RESPONSE:
                    return new ChatResponseViewHolder(inflater.inflate(R.layout.item_chatbot_response, parent, false));
                case VIEWTYPE_REQUEST:
                    return new ChatResponseViewHolder(inflater.inflate(R.layout.item_chatbot_request, parent, false));
                default:
                    return null;
            }
        }
    }

    private class QueryActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to the keyboard's Done action or to an Enter press. Only the key-down event
            // counts, so one press sends one query.
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                // Cancelling comes before the length check, so even a rejected short query stops
                // the pending answer.
                if (request != null) {
                    request.cancel();
                }
                String query = v.getText().toString().trim();
                // Trimming comes first, so "  hi " counts as 2 characters and is ignored, and the
                // text stays in the field.
                if (query.length() < 3) { // requires a query with at least 3 chars
                    return true;
                }
                AppAnalytics.instance(v.getContext()).trackEvenChatBotAsked(query);
                v.setText("");
                ChatMessageBindableModel requestModel = new ChatMessageBindableModel(VIEWTYPE_REQUEST, query);
                // If the last item is a busy response placeholder, the request takes its slot so
                // the cancelled answer does not linger, also when it is the welcome at position 0.
                int lastPos = adapter.getItemCount() - 1;
                if (lastPos >= 0 &&
                        adapter.getItem(lastPos).getViewType() == VIEWTYPE_RESPONSE &&
                        adapter.getItem(lastPos).isBusy()) {
                    adapter.set(lastPos, requestModel);
                } else {
                    adapter.add(requestModel);
                }
                doRequest(query);
                return true;
            }
            // Returning false lets other editor actions take their default handling.
            return false;
        }
    }

    /**
     * Link over an airing title in a bot answer. It carries the station id, program id and title
     * needed to open that airing.
     */
    private static class AiringSpan extends ClickableSpan {

        private int stationId;
        private long programId;
        private String title;

        AiringSpan(int stationId, long programId, String title) {
            this.stationId = stationId;
            this.programId = programId;
            this.title = title;
        }


        @Override
        public void updateDrawState(TextPaint textPaint) {
            // The base draw state is not applied, so the link is drawn white and underlined
            // instead of in the theme's link color.
            textPaint.setColor(Color.WHITE);
            textPaint.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
            // Records the tapped title, then opens AiringDetailsActivity from the view's context.
            AppAnalytics.instance(view.getContext()).trackEventChatBotSuggestion(title);
            view.getContext()
                    .startActivity(AiringDetailsActivity.createIntent(stationId, programId, title, view.getContext()));
        }
    }
}
