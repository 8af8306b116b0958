/*
 * Program-grid screen that loads airings for the selected date and the user's stations through
 * loader 1, shows them in a GridView and forwards airing taps to the host activity. The loader's
 * content URI and loading listener are refreshed on each resume and the listener is cleared on
 * pause, so progress callbacks reach the activity only while the fragment is in the foreground.
 * Failed loads go through the base class's onConnectionError, whose retry action forces loader 1
 * to load again. After a successful load it runs the base class's one-time setup check and resets
 * the activity's ad keywords.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.controls.raster.GridView;
import de.welsabex.onair.phonegap.daos.AiringsResultSet;
import de.welsabex.onair.phonegap.daos.GridViewLoader;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;

import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;

public class GridFragment extends ConnectionAwareFragment implements OnAiringSelectedListener, LoaderManager.LoaderCallbacks<Task<AiringsResultSet>>
{
	private GridView grid = null;
	/**
	 * Host activity, cast in onAttach and cleared in onDetach; taps arriving while it is null are
	 * dropped.
	 */
	private OnAiringSelectedListener _airingSelectedListener = null;

	@Inject
	LoaderFactory mLoaderFactory;

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		OnAirApplication app = (OnAirApplication) getActivity().getApplicationContext();
		// Injection must precede initLoader, since onCreateLoader uses mLoaderFactory and the base
		// class's injected fields.
		app.getApplicationComponent().inject(this);

		View v = inflater.inflate(R.layout.fragment_grid, container, false);
		grid = (GridView) v.findViewById(R.id.grid);
		// The grid reports taps to this fragment, which relays them to the activity.
		grid.SetOnAiringSelectedListener(this);
		setHasOptionsMenu(true);
		// Loader id 1 is the one id that retryLoad, onResume and onPause look up.
		getLoaderManager().initLoader(1, null, this);

		return v;
	}

	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		try
		{
			_airingSelectedListener = (OnAiringSelectedListener) act;
		}
		catch (ClassCastException windowNotAttached)
		{
			// The host must implement OnAiringSelectedListener in addition to the base class's
			// OnConnectionStateListener.
			throw new ClassCastException(act.toString() + " must implement OnAiringSelectedListener");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_scroll_to_primetime)
		{
			Context context = getContext();
			if (context != null)
			{
				AppAnalytics.instance(context).trackEventScrollToPrimeTime();
			}
			// Handled here and reported as consumed; other menu items fall through to the default
			// handling.
			grid.scrollToPrimetime();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		_airingSelectedListener = null;
	}

	@Override
	public void retryLoad()
	{
		// Forces a new load even if the loader already holds a result.
		getLoaderManager().getLoader(1).forceLoad();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Context context = getContext();
		if (context != null)
		{
			AppAnalytics.instance(context).trackScreenViewGrid();
		}
		grid.onResume();
		// The raw Loader cast is needed to get from the generic loader type to GridViewLoader.
		GridViewLoader loader = (GridViewLoader) (Loader) getLoaderManager().getLoader(1);
		if (loader != null)
		{
			loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
			// Rebuilds the URI from the current selected date and stations, so a date picked
			// elsewhere takes effect on return.
			loader.setUri(getContentUri());
		}
		((OnAirActivity) getActivity()).setMasterTitle("", true);
	}

	@Override
	public void onPause()
	{
		GridViewLoader loader = (GridViewLoader) (Loader) getLoaderManager().getLoader(1);
		if (loader != null)
		{
			// Clearing the listener keeps progress callbacks from reaching the activity while
			// paused.
			loader.setLoadingListener(null);
		}
		grid.onPause();
		super.onPause();
	}

	/**
	 * start is the selected date at the current local wall-clock time, in epoch seconds in the
	 * system zone; stations is the current user's station ids, or empty when no user is signed in.
	 */
	private Uri getContentUri()
	{
		return Uri.parse(String.format(Locale.US, "content://com.onair/airings?start=%d&stations=%s",
			mOnAirContext.getSelectedDate().atTime(LocalTime.now()).atZone(ZoneId.systemDefault()).toEpochSecond(),
			mUserManager.getCurrentUser() != null ? mUserManager.getCurrentUser().getStationIds() : ""));
	}

	@Override
	public void onAiringSelected(long airingId, long stationId, String seoKey)
	{
		if (_airingSelectedListener != null)
		{
			_airingSelectedListener.onAiringSelected(airingId, stationId, seoKey);
		}
	}

	@Override
	public Loader<Task<AiringsResultSet>> onCreateLoader(int i, Bundle bundle)
	{
		// The activity is cast to the loading listener, so it must implement
		// ProgressBoltTaskLoader.OnLoadingListener as well.
		GridViewLoader loader = mLoaderFactory.createGridViewLoader(getActivity(), getContentUri());
		loader.setLoadingListener((ProgressBoltTaskLoader.OnLoadingListener) getActivity());
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Task<AiringsResultSet>> loader, Task<AiringsResultSet> airingDataTask)
	{
		// A faulted task goes to error handling; a cancelled task or a null result changes
		// nothing.
		if (airingDataTask.isFaulted())
		{
			onConnectionError(airingDataTask.getError());
		}
		else if (!airingDataTask.isCancelled() && airingDataTask.getResult() != null)
		{
			// The grid's reference time is again the selected date at the current time, matching
			// the load's start value.
			grid.setNewData(mOnAirContext.getSelectedDate().atTime(LocalTime.now()).atZone(ZoneOffset.systemDefault()), airingDataTask.getResult());
			// Runs only after data arrived, so the region prompt cannot appear over a failed load.
			validateSetupNeeded();
			((OnAirActivity) getActivity()).setAdKeywords("");
		}
	}

	@Override
	public void onLoaderReset(Loader<Task<AiringsResultSet>> loader)
	{

	}
}
