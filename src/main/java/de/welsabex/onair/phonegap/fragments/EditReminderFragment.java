/*
 * Screen listing the stored watch items (reminders) with a checkbox row each, built from
 * WatchItemManager's current items. Data is reloaded on every resume, on retryLoad and whenever
 * the WatchItemManager observable reports a change while the fragment is resumed. One
 * MultiItemSelector instance is shared between fetchData, which marks items selected, and the
 * view-holder factory, which gives it to every row, so selection changes reach rows through that
 * shared object. An empty list shows a "no reminder" text in the list's empty view.
 */
package de.welsabex.onair.phonegap.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.organizer.Helper;
import de.welsabex.onair.phonegap.organizer.IWatchItemObserver;
import de.welsabex.onair.phonegap.organizer.WatchItem;
import de.welsabex.onair.phonegap.organizer.WatchItemManager;
import de.welsabex.onair.phonegap.viewholders.CheckableTitleSubheadViewHolder;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.ItemSelector;
import de.welsabex.tollo.ui.recyclerView.MultiItemSelector;
import de.welsabex.tollo.ui.recyclerView.RecyclerViewEx;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditReminderFragment extends ConnectionAwareFragment
{
	private TextView mEmptyListTextView;
	private RecyclerViewEx mResultList;
	private BindableViewHolderAdapter<DefaultBindableModel> mResultAdapter;
	/**
	 * Change notifications are marshalled onto the UI thread because fetchData touches the adapter
	 * and views; the isAdded check skips refreshes once the fragment is detached.
	 */
	private final IWatchItemObserver watchItemObserver = new IWatchItemObserver()
	{
		@Override
		public void onWatchItemsChanged()
		{
			if(isAdded() && getActivity() != null){
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						fetchData();
					}
				});
			}
		}
	};
	/**
	 * Selection keyed by each item's clean name, not by item identity, so two items with equal
	 * names share one checked state.
	 */
	private MultiItemSelector<String> mSelector = new MultiItemSelector<>();

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		OnAirApplication app = (OnAirApplication) getActivity().getApplicationContext();
		// Injects the base class's context and user service, needed before any load.
		app.getApplicationComponent().inject(this);

		View v = inflater.inflate(R.layout.fragment_edit_reminder, container, false);
		mEmptyListTextView = (TextView) v.findViewById(R.id.empty_list_view);
		mResultList = (RecyclerViewEx) v.findViewById(R.id.list);
		mResultList.setHasFixedSize(true);
		mResultList.setEmptyView(mEmptyListTextView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mResultList.setLayoutManager(layoutManager);
		// Starts empty; fetchData fills it on resume.
		mResultAdapter = new BindableViewHolderAdapter<>(getActivity(), new ArrayList<DefaultBindableModel>(), new ReminderItemFactory(mSelector));
		mResultList.setAdapter(mResultAdapter);

		return v;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Unregistering on pause keeps change callbacks from arriving while the fragment is not in
		// the foreground; it pairs with the registration in onResume.
		WatchItemManager.getObservable().unregisterObserver(watchItemObserver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		WatchItemManager.getObservable().registerObserver(watchItemObserver);
		Context context = getContext();
		if (context != null)
		{
			AppAnalytics.instance(context).trackScreenViewReminder();
		}
		// Loads after registering the observer, so a change just after this load still triggers a
		// reload.
		fetchData();
	}

	@Override
	public void retryLoad()
	{
		// Reloading is local here, so a retry simply rereads the items.
		fetchData();
	}

	/**
	 * Rebuilds the whole list on each call rather than diffing; mResultAdapter and
	 * mEmptyListTextView must already exist, so this runs only after onCreateView.
	 */
	public void fetchData()
	{
		WatchItem[] items = WatchItemManager.getItems();
		List<String> selectedIds = new ArrayList<>();
		List<DefaultBindableModel> list = new ArrayList<>();
		for (WatchItem item : items)
		{
			// A channel name C and time string T give the subhead "C T Uhr"; the item itself is
			// the tag.
			list.add(new DefaultBindableModel.Builder(0).title(item.getNameClean())
				.subhead(item.getChannelName() + " " + Helper.getNormalizedTimeString(item.getStartTime()) + " Uhr")
				.tag(item).asDefaultModel());
			// Every listed item is added, so all rows start checked.
			selectedIds.add(item.getNameClean());
		}
		// Sorted names are handed to the selector; the display list keeps the manager's order.
		Collections.sort(selectedIds);
		mSelector.setSelected(selectedIds);
		mResultAdapter.setItems(list);
		// Text is cleared when items exist, so the empty view only shows the message for zero
		// items.
		mEmptyListTextView.setText(list.size() <= 0 ? getString(R.string.settings_no_reminder) : "");
	}

	/**
	 * Creates checkbox rows for every view type and gives each the shared selector.
	 */
	private static class ReminderItemFactory implements ViewHolderFactory
	{
		private ItemSelector<String> mSelector;

		public ReminderItemFactory(ItemSelector<String> selector)
		{
			mSelector = selector;
		}

		@Override
		public ViewHolderBase createViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			CheckableTitleSubheadViewHolder<DefaultBindableModel> holder = new CheckableTitleSubheadViewHolder<>(inflater.inflate(R.layout.list_item_title_subhead_checkbox, parent, false));
			holder.setSelector(mSelector);
			return holder;
		}
	}
}
