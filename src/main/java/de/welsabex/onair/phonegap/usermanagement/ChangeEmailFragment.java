/*
 * Lets a signed-in user change the account email. The form is checked locally, then
 * UserService.changeEmail runs behind a modal progress dialog, and its outcome appears as an error
 * dialog or a success dialog. The running task is kept in mPendingChange, and its result is
 * handled by a UI-thread continuation bound to mLifecycleCts, which onStop cancels. Injection in
 * onCreateView must run before mUserService is used, and onCreateView runs before the start
 * callbacks.
 */
package de.welsabex.onair.phonegap.usermanagement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import bolts.CancellationTokenSource;
import bolts.Task;

import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;

import javax.inject.Inject;

public class ChangeEmailFragment extends Fragment {

    /**
     * Filled by the application component at the top of onCreateView.
     */
    @Inject
    UserService mUserService;

    private ProgressDialog mWaitDialog;
    private CancellationTokenSource mLifecycleCts;
    /**
     * Non-null from sending a change request until its continuation has run.
     */
    private Task<?> mPendingChange;

    private TextView mEmail;
    private TextView mPassword;
    private TextView mNewEmail;
    private Button mLoginButton;

    public ChangeEmailFragment() {
    }

    public static ChangeEmailFragment createInstance() {
        return new ChangeEmailFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        View rootView = inflater.inflate(R.layout.fragment_change_email, container, false);

        mLoginButton = rootView.findViewById(R.id.btn_login);
        mEmail = rootView.findViewById(R.id.edtEmail);
        // Prefills the signed-in user's current email, or leaves the field empty when there is no
        // current user.
        mEmail.setText((mUserService.getCurrentUser() != null)? mUserService.getCurrentUser().getEmail() : "");
        mPassword = rootView.findViewById(R.id.edtPassword);
        mNewEmail = rootView.findViewById(R.id.edtNewEmail);
        mLoginButton = rootView.findViewById(R.id.btn_login);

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
        // A new source is made on every start because onStop cancels the previous one. A request
        // still pending is then awaited again with the new token.
        mLifecycleCts = new CancellationTokenSource();
        if (mPendingChange != null) {
            awaitChangeEmail();
        }
    }

    @Override
    public void onStop() {
        // Only the continuation is bound to this token, so the request itself keeps running. The
        // cancelled continuation leaves mPendingChange set for the next onStart.
        mLifecycleCts.cancel();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context ctx = getContext();
        if (ctx != null) {
            AppAnalytics.instance(ctx).trackScreenViewChangeEmail();
        }
    }

    @Override
    public void onDestroy() {

        // Closes a progress dialog that may still be showing if the fragment is destroyed
        // mid-request.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }

        super.onDestroy();
    }

    private void resetPassword() {

        clearErrors();

        // Each failing check marks its field and overwrites focusView. With a bad current email
        // and an empty password, both show errors and focus goes to the password field.
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the attempt.

        // Check for a valid current email.
        String email = mEmail.getText().toString();
        if (TextUtils.isEmpty(email) || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmail.setError(getResources().getString(R.string.error_email_required));
            focusView = mEmail;
            cancel = true;
        }

        String newEmail = mNewEmail.getText().toString();
        // The new email must also be well formed and must differ from the current one; an equal
        // value gets the same error as a malformed address.
        if (TextUtils.isEmpty(newEmail) || !android.util.Patterns.EMAIL_ADDRESS.matcher(newEmail).matches() || TextUtils.equals(email, newEmail)) {
            mNewEmail.setError(getResources().getString(R.string.error_email_required));
            focusView = mNewEmail;
            cancel = true;
        }

        String password = mPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getResources().getString(R.string.error_password_required));
            focusView = mPassword;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't send the request and focus the last
            // checked field with an error.
            focusView.requestFocus();
        } else {

            mWaitDialog = new ProgressDialog(getActivity());
            mWaitDialog.setMessage(getString(R.string.please_wait));
            // The user cannot dismiss it; only the continuation or onDestroy closes it.
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
            // The task is stored before awaiting, so a stop and restart can wait on it again.
            mPendingChange = mUserService.changeEmail(email, password, newEmail);
            awaitChangeEmail();
        }
    }

    private void awaitChangeEmail() {
        // Runs on the UI thread and is skipped if the lifecycle token was cancelled before it ran.
        mPendingChange.continueWith(task -> {

            // Cleared first, so a later onStart does not wait on a finished request again.
            mPendingChange = null;
            mWaitDialog.dismiss();

            if (task.isFaulted()) {
                ErrorDialog.create(getActivity(), task.getError(), null, null).show();
            } else {
                Context ctx = getContext();
                if (ctx != null) {
                    AppAnalytics.instance(ctx).trackEventEmailChangedSuccess();
                }
                // The success dialog's OK button goes back to the previous screen.
                AlertDialog d = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.changeEmail_success)).setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                    dialog.cancel();
                    getActivity().onBackPressed();
                }).setCancelable(true).show();
            }


            // The continuation's result is not used.
            return null;
        }, Task.UI_THREAD_EXECUTOR, mLifecycleCts.getToken());
    }

    /**
     * Removes errors left from a previous attempt before validating again.
     */
    private void clearErrors() {
        mEmail.setError(null);
        mNewEmail.setError(null);
        mPassword.setError(null);
    }
}
