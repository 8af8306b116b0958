/*
 * Screen that lists selectable dates, starting today, and stores the tapped date in the shared
 * OnAirContext before returning to the previous screen. onCreateView injects dependencies, builds
 * the date models and binds them through a view-holder factory whose rows report clicks back to
 * this fragment's onItemClick. The number of days depends on the licence state: 7 normally, 14 for
 * a paid licence. Each row's tag carries its LocalDate so the click handler needs no index lookup.
 */
package de.welsabex.onair.phonegap.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.viewholders.DefaultBindableModel;
import de.welsabex.onair.phonegap.viewholders.TitleViewHolder;
import de.welsabex.tollo.ui.ItemClickedListener;
import de.welsabex.tollo.ui.recyclerView.BindableViewHolderAdapter;
import de.welsabex.tollo.ui.recyclerView.ViewHolderBase;
import de.welsabex.tollo.ui.recyclerView.ViewHolderFactory;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.threeten.bp.LocalDate;

public class DateSelectFragment extends Fragment implements ItemClickedListener<DefaultBindableModel>
{
	@Inject
	OnAirContext mOnAirContext;
	@Inject
	LicenceManager mLicenceManager;
	@Inject
	TextFormatHelper mTextFormatHelper;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		OnAirApplication app = (OnAirApplication) getActivity().getApplicationContext();
		// Injection must happen before createDateList, which uses mLicenceManager and
		// mTextFormatHelper.
		app.getApplicationComponent().inject(this);
		View v = inflater.inflate(R.layout.fragment_date_select, container, false);

		RecyclerView rv = (RecyclerView) v.findViewById(R.id.list);
		rv.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(layoutManager);

		// The list is built once per view creation; dates do not update if the fragment stays open
		// across midnight.
		BindableViewHolderAdapter<DefaultBindableModel> adapter = new BindableViewHolderAdapter<>(getActivity(), createDateList(), new SelectDateItemFactory(this));
		rv.setAdapter(adapter);

		return v;
	}


	/**
	 * Builds consecutive days from today; for example, on a Monday an unpaid licence yields Monday
	 * through the next Sunday (7 rows), a paid one 14 rows ending on the Sunday after that.
	 */
	private List<DefaultBindableModel> createDateList()
	{
		List<DefaultBindableModel> result = new ArrayList<>();
		LocalDate baseDate = LocalDate.now();
		int daySpan = 7;
		if (mLicenceManager.getCurrentLicenceState() == LicenceManager.LicenceState.Paid)
		{
			daySpan = 14;
		}
		for (int i = 0; i < daySpan; i++)
		{
			// The LocalDate tag is what onItemClick reads back; the title is only the formatted
			// text.
			result.add(new DefaultBindableModel.Builder(0).title(mTextFormatHelper.formatLongDate(baseDate)).tag(baseDate).asDefaultModel());
			baseDate = baseDate.plusDays(1);
		}
		return result;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Counts each resume as a user action for the application.
		OnAirApplication.incUserActions();
		Context context = getContext();
		// getContext can be null when detached, so analytics are skipped then.
		if (context != null)
		{
			AppAnalytics.instance(context).trackScreenViewSelectDate();
		}
	}

	@Override
	public void onItemClick(DefaultBindableModel item)
	{
		// The cast relies on every model's tag being a LocalDate, as createDateList sets it.
		mOnAirContext.setSelectedDate((LocalDate) item.getTag());
		// Returning via back press closes this picker so the previous screen can use the new date.
		getActivity().onBackPressed();
	}

	/**
	 * Creates title rows for every view type, since viewType is ignored, and wires each row's
	 * click to the given listener.
	 */
	private static class SelectDateItemFactory implements ViewHolderFactory
	{
		ItemClickedListener<DefaultBindableModel> mItemSelectedListener;

		public SelectDateItemFactory(ItemClickedListener<DefaultBindableModel> listener)
		{
			mItemSelectedListener = listener;
		}

		@Override
		public ViewHolderBase createViewHolder(ViewGroup parent, int viewType)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			TitleViewHolder<DefaultBindableModel> holder = new TitleViewHolder<>(inflater.inflate(R.layout.list_item_title, parent, false));
			holder.setOnClickListener(mItemSelectedListener);
			return holder;
		}
	}
}
