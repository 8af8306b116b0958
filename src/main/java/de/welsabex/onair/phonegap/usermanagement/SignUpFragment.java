/*
 * Signs up the current anonymous user with an email address and password. The sign-up button stays
 * disabled until the EULA box is checked, and the EULA text shows the configured terms and privacy
 * URLs as links that open through IntentUtils. After local validation, the fragment makes sure a
 * current user exists and signs up only if that user is anonymous. The chained task is kept in
 * mPendingSignUp and handled by a UI-thread continuation bound to mLifecycleCts, which onStop
 * cancels and onStart renews.
 */
package de.welsabex.onair.phonegap.usermanagement;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

import bolts.CancellationTokenSource;
import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.UserService;
import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;
import de.welsabex.onair.phonegap.helpers.IntentUtils;

import java.util.ArrayList;
import java.util.Locale;

import javax.inject.Inject;

public class SignUpFragment extends Fragment {

    @Inject
    UserService mUserManager;

    /**
     * Supplies the terms and privacy URLs placed into the EULA text.
     */
    @Inject
    AppConfig mAppConfig;

    private ProgressDialog mWaitDialog;
    private CancellationTokenSource mLifecycleCts;
    /**
     * Non-null while a sign-up chain is running and its result has not yet been handled.
     */
    private Task<?> mPendingSignUp;

    private AutoCompleteTextView mUserNameEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordConfirmEditText;
    private Button mLoginButton;

    public SignUpFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        mLifecycleCts = new CancellationTokenSource();
        // Waits again, with the fresh token, on a request left pending across a stop.
        if (mPendingSignUp != null) {
            awaitSignUp();
        }
    }

    @Override
    public void onStop() {
        // Only the continuation is bound to the token; the sign-up chain itself keeps running.
        mLifecycleCts.cancel();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((OnAirApplication) getActivity().getApplicationContext()).getApplicationComponent().inject(this);

        View rootView = inflater.inflate(R.layout.fragment_parse_sign_up, container, false);

        mLoginButton = (Button) rootView.findViewById(R.id.btn_login);
        mUserNameEditText = (AutoCompleteTextView) rootView.findViewById(R.id.edtUsername);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.edtPassword);
        mPasswordConfirmEditText = (EditText) rootView.findViewById(R.id.edtPasswordConfirm);
        CheckBox chkEula = (CheckBox) rootView.findViewById(R.id.chkEula);
        // The button's enabled state follows the checkbox, so sign-up cannot start until the EULA
        // is accepted.
        chkEula.setOnCheckedChangeListener((buttonView, isChecked) -> mLoginButton.setEnabled(isChecked));

        mUserNameEditText.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<String>()));
        // Starts disabled; the checkbox listener enables it once the box is checked.
        mLoginButton.setEnabled(false);

        TextView eulaView = (TextView) rootView.findViewById(R.id.eula);
        // Returning true marks the link click as handled, so the URL is opened only through
        // IntentUtils.
        BetterLinkMovementMethod.linkify(Linkify.WEB_URLS, eulaView).setOnLinkClickListener((textView, s) -> {
            IntentUtils.openUrl(getActivity(), s);
            return true;
        });
        // The string resource takes the terms URL and the privacy URL as its first and second
        // format arguments, and the result is rendered as HTML.
        String eulaText = String.format(getString(R.string.title_accept_eula), mAppConfig.getUrlTerms(), mAppConfig.getUrlPrivacy());
        eulaView.setText(Html.fromHtml(eulaText));
        mLoginButton.setOnClickListener(view -> SignUpFragment.this.signUp());

        return rootView;
    }

    private void signUp() {

        clearErrors();

        // The password is checked before the username. Each failure overwrites focusView, so focus
        // lands on the last failing field.
        boolean cancel = false;
        View focusView = null;

        // Store values at the time of the sign up attempt.
        String username = mUserNameEditText.getText().toString();
        String password = mPasswordEditText.getText().toString();
        String passwordConfirm = mPasswordConfirmEditText.getText().toString();

        // Check for a valid password that matches its confirmation.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            mPasswordEditText.setError(getResources().getString(R.string.error_password_required));
            focusView = mPasswordEditText;
            cancel = true;
        } else if (!password.equals(passwordConfirm)) {
            mPasswordConfirmEditText.setError(getResources().getString(R.string.error_password_notEqual));
            focusView = mPasswordConfirmEditText;
            cancel = true;
        }

        // With both a short password and a malformed email, both fields show errors, and focus
        // goes to the email field because it is checked last.
        if (TextUtils.isEmpty(username) || !android.util.Patterns.EMAIL_ADDRESS.matcher(username).matches()) {
            mUserNameEditText.setError(getResources().getString(R.string.error_email_required));
            focusView = mUserNameEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign up and focus the last
            // checked field with an error.
            focusView.requestFocus();
        } else {

            mWaitDialog = new ProgressDialog(getActivity());
            mWaitDialog.setMessage(getString(R.string.please_wait));
            // The user cannot dismiss it; only the continuation or onDestroy closes it.
            mWaitDialog.setCancelable(false);
            mWaitDialog.show();
            // onSuccessTask skips the lambda when ensureCurrentUser faults or is cancelled, so
            // that error reaches awaitSignUp unchanged.
            mPendingSignUp = mUserManager.ensureCurrentUser().onSuccessTask(task -> {
                OnAirUser user = task.getResult();
                if (user.getIsAnonymous()) {
                    // The email is lowercased with the root locale before sending.
                    return mUserManager.signUp(username.toLowerCase(Locale.ROOT), password);
                }
                // A user who is not anonymous needs no sign-up; this null result makes awaitSignUp
                // just go back.
                return Task.forResult(null);
            });
            awaitSignUp();
        }
    }

    private void awaitSignUp() {
        // Runs on the UI thread and is skipped if mLifecycleCts was cancelled first, which leaves
        // mPendingSignUp set for the next onStart.
        mPendingSignUp.continueWith(task -> {
            mPendingSignUp = null;
            mWaitDialog.dismiss();
            // Set to null so onDestroy does not dismiss it a second time.
            mWaitDialog = null;

            // Stays null on the go-back path, so no dialog is shown then.
            AppCompatDialog dialog = null;
            if (task.isFaulted()) {
                dialog = ErrorDialog.create(getActivity(), task.getError(), null, null);
            } else {
                if (task.getResult() == null) {
                    // current user is not anonymous, nothing to sign up
                    SignUpFragment.this.getActivity().onBackPressed();
                } else {
                    // Built with create() and shown below, like the error dialog; OK closes it and
                    // goes back.
                    dialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage(getResources().getString(R.string.signup_success)).setPositiveButton(R.string.dialog_ok, (dialogInterface, i) -> {
                        dialogInterface.cancel();
                        getActivity().onBackPressed();
                    }).create();
                }
            }
            if(null != dialog){
                dialog.show();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR, mLifecycleCts.getToken());
    }

    private void clearErrors() {
        mUserNameEditText.setError(null);
        mPasswordEditText.setError(null);
        mPasswordConfirmEditText.setError(null);
    }

    @Override
    public void onDestroy() {

        // Closes the progress dialog if the fragment is destroyed while the chain is still
        // pending.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }

        super.onDestroy();
    }
}
