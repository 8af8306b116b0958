/*
 * Base class for fragments that load remote data and must react to load failures; subclasses
 * implement retryLoad, and errors passed to onConnectionError are sent either to the
 * user-management screen or to the host activity with a retry action that calls back into
 * retryLoad. The host activity must implement OnConnectionStateListener, which onAttach enforces.
 * A cancellation token source lives from onStart to onStop, so asynchronous work started by
 * validateSetupNeeded stops being followed up once the fragment stops. validateSetupNeeded shows a
 * one-time region picker and records that setup has run.
 */
package de.welsabex.onair.phonegap.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.google.firebase.auth.FirebaseAuthException;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.Countries;
import de.welsabex.onair.phonegap.helpers.IAction;
import de.welsabex.onair.phonegap.usermanagement.UserManagerActivity;

import java.util.List;

import javax.inject.Inject;

public abstract class ConnectionAwareFragment extends Fragment
{
	/**
	 * Host activity cast in onAttach and cleared in onDetach; null means errors outside that
	 * window are dropped.
	 */
	private OnConnectionStateListener mConnectionStateListener;
	@Inject
	OnAirContext mOnAirContext;
	@Inject
	UserService mUserManager;
	/**
	 * Recreated on every onStart and cancelled on every onStop, so a token taken from it is valid
	 * only for one started period.
	 */
	private CancellationTokenSource mLifecycleCts;
	/**
	 * Region dialog, kept so onDestroy can dismiss it.
	 */
	private AppCompatDialog mDialog;

	@Override
	public void onAttach(Activity act)
	{
		super.onAttach(act);
		try
		{
			// Fails fast at attach time instead of at the first error report.
			mConnectionStateListener = (OnConnectionStateListener) act;
		}
		catch (ClassCastException windowNotAttached)
		{
			throw new ClassCastException(act.toString() + " must implement OnFragmentConnectionStateListener");
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		mLifecycleCts = new CancellationTokenSource();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Cancels continuations registered with this start's token, such as the retryLoad after a
		// region change.
		mLifecycleCts.cancel();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		mConnectionStateListener = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		OnAirApplication.incUserActions();
	}

	public abstract void retryLoad();

	public void onConnectionError(final Exception error)
	{
		// An expired user token cannot be fixed by retrying, so the user is sent to sign in again
		// instead of the generic error path.
		if (error instanceof FirebaseAuthException &&
			"ERROR_USER_TOKEN_EXPIRED".equals(((FirebaseAuthException) error).getErrorCode()))
		{
			startActivity(UserManagerActivity.createIntent(getActivity()));
		}
		else if (mConnectionStateListener != null)
		{
			// The retry action calls the subclass's retryLoad, so the activity can offer a retry
			// without knowing what this fragment loads.
			mConnectionStateListener.onConnectionError(new IAction<Void>()
			{
				@Override
				public void execute(Void data)
				{
					retryLoad();
				}
			}, error);
		}
	}

	public void validateSetupNeeded()
	{
		// The token is taken now; if the fragment stops before the user confirms, the later
		// retryLoad is skipped.
		final CancellationToken cancellationToken = mLifecycleCts.getToken();
		if (!mOnAirContext.getSettings().isSetupRun())
		{
			final OnAirUser currentUser = mUserManager.getCurrentUser();
			// Only users whose country id is "au" get the region prompt; everyone else just has
			// the setup flag set below.
			if(currentUser.getRegion().getCountryId().equals("au")){
				List<String> regionNames = Countries.getAvailableRegionNames(currentUser.getRegion().getCountryName());
				// The initial check is clamped: indexOf gives -1 when the current region is
				// missing, so for names [A, B, C] a current region B checks index 1 and an unknown
				// one checks index 0.
				mDialog = new AlertDialog.Builder(getActivity())
					.setSingleChoiceItems(
						new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, regionNames),
						Math.min(Math.max(regionNames.indexOf(currentUser.getRegion().getRegionName()),0),regionNames.size()), null)
					.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							ListView list = ((AlertDialog)dialog).getListView();
							String selectedItem = (String) list.getItemAtPosition(list.getCheckedItemPosition());
							// Picking the region already set does nothing, so no change or reload
							// happens.
							if(!selectedItem.equals(currentUser.getRegion().getRegionName()))
							{
								mUserManager.changeRegion(Countries.getRegionByName(mUserManager.getCurrentUser().getRegion().getCountryName(),selectedItem), true)
									.onSuccess(new Continuation<Void, Void>()
									{
										@Override
										public Void then(Task<Void> task) throws Exception
										{
											retryLoad();
											return null;
										}
									},cancellationToken);
							}
						}
					})
					.setNegativeButton(getString(R.string.dialog_cancel), null)
					.show();
			}
			// Set whether or not a dialog was shown, so the prompt appears at most once while the
			// stored flag stays true.
			mOnAirContext.getSettings().setIsSetupRun(true);
		}
	}

	@Override
	public void onDestroy()
	{
		// Dismissing here keeps the dialog window from outliving the fragment.
		if (mDialog!=null)
		{
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
