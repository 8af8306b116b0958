/*
 * Asks UserService to send a password reset email for the entered address. The address is checked
 * locally, then the request runs behind a modal progress dialog. mPendingReset holds the running
 * task, and a UI-thread continuation tied to mLifecycleCts reports failure or success. onStop
 * cancels the token; onStart makes a new one and waits again on a still-pending task, so the
 * result is shown only while the fragment is started.
 */
package de.welsabex.onair.phonegap.usermanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;

import java.util.ArrayList;

import javax.inject.Inject;

public class ResetPasswordFragment extends Fragment {

    @Inject
    UserService mUserService;

    private ProgressDialog mWaitDialog;
    private CancellationTokenSource mLifecycleCts;
    /**
     * Non-null from sending the request until its continuation has run.
     */
    private Task<Void> mPendingReset;

    private AutoCompleteTextView mEmailEditText;
    private Button mLoginButton;

    public ResetPasswordFragment() {
    }

    public static ResetPasswordFragment createInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        // The cast relies on the layout's root being a RelativeLayout.
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_parse_forget_password, container, false);

        mLoginButton = (Button) rootView.findViewById(R.id.btn_login);
        mEmailEditText = (AutoCompleteTextView) rootView.findViewById(R.id.edtEmail);
        // The adapter's list is empty, so the field offers no suggestions.
        mEmailEditText.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));

        mLoginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resetPassword();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleCts = new CancellationTokenSource();
        // A task left pending by an earlier stop is awaited again with the new token.
        if (mPendingReset != null) {
            awaitResetPassword();
        }
    }

    @Override
    public void onStop() {
        // Skips the continuation if it has not run yet. The request itself is not bound to the
        // token and keeps going.
        mLifecycleCts.cancel();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getContext();
        if (ctx != null) {
            AppAnalytics.instance(ctx).trackScreenViewResetPassword();
        }
    }

    @Override
    public void onDestroy() {

        // Closes the progress dialog if the fragment is destroyed while the request is pending.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * Validates the single email field and, if the address is well formed, sends the reset
     * request.
     */
    private void resetPassword() {

        clearErrors();

        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the attempt.

        // Check for a valid email.
        String email = mEmailEditText.getText().toString();
        // An empty or malformed address, for example "user@", stops the request and focuses this
        // field.
        if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailEditText.setError(getResources().getString(R.string.error_email_required));
            focusView = mEmailEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the
            // field with an error.
            focusView.requestFocus();
        } else {

            mWaitDialog = new ProgressDialog(getActivity());
            mWaitDialog.setMessage(getString(R.string.please_wait));
            // The user cannot dismiss it; it is closed by the continuation or by onDestroy.
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
            // Stored before awaiting, so a stop and restart can wait on the same task again.
            mPendingReset = mUserService.requestPasswordResetEmail(email);
            awaitResetPassword();
        }
    }

    private void awaitResetPassword() {
        // Skipped if mLifecycleCts is cancelled before it runs; mPendingReset then stays set.
        mPendingReset.continueWith(new Continuation<Void, Void>() {

            @Override
            public Void then(Task<Void> task) {

                // Cleared first, so onStart does not wait again on a finished request.
                mPendingReset = null;
                mWaitDialog.dismiss();

                if (task.isFaulted()) {
                    // A faulted task shows its error. Success shows a dialog whose OK button
                    // closes the whole activity.
                    ErrorDialog.create(getActivity(), task.getError(), null, null).show();
                } else {
                    AlertDialog d = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.passwordReset_success)).setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // this closes the hosting activity
                            getActivity().finish();
                        }
                    }).setCancelable(true).show();
                }

                // The continuation's result is not used.
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR, mLifecycleCts.getToken());
    }

    private void clearErrors() {
        mEmailEditText.setError(null);
    }
}
