/*
 * Turns an exception into a ready-built error dialog whose message and buttons depend on the
 * exception type. createDialog picks the message, and getDialogBuilder adds the buttons. A retry
 * action gives Retry and Cancel; without one there is a single OK that runs okAction, and passing
 * the exception to the builder adds a button to report the error by mail. A null or unmatched
 * exception gets the generic unknown-error message with every available button, and each call logs
 * the exception through Timber.
 */
package de.welsabex.onair.phonegap.helpers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuthException;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.EmailAlreadyExistsException;
import de.welsabex.onair.phonegap.daos.NoConnectivityException;
import de.welsabex.onair.phonegap.daos.UserAlreadyExistsException;
import de.welsabex.onair.phonegap.daos.UserNotExistException;

import java.net.SocketTimeoutException;

import retrofit2.HttpException;

import timber.log.Timber;

public class ErrorDialog {

    private static AlertDialog createDialog(Context context, Exception e, IAction<Void> retryAction, IAction<Void> okAction) {
        AlertDialog.Builder builder = null;
        if(e != null) {
            if (e instanceof UserAlreadyExistsException) {
                builder = getDialogBuilder(context, null, okAction, null)
                        .setMessage(R.string.error_user_exists);
            }
            else if (e instanceof EmailAlreadyExistsException) {
                builder = getDialogBuilder(context, null, okAction, null)
                        .setMessage(R.string.error_email_exists);
            }
            else if (e instanceof UserNotExistException) {
                builder = getDialogBuilder(context, null, okAction, null)
                        .setMessage(R.string.error_invalid_login_credentials);
            }
            else if(e instanceof FirebaseAuthException) {
                // The error-code switch runs first, and the subclass checks below can overwrite
                // its builder, so a subclass match wins. An expired token passes no actions, which
                // gives a plain OK that only closes the dialog. Any other auth error leaves
                // builder null and ends at the unknown-error fallback.
                FirebaseAuthException authException = (FirebaseAuthException) e;
                switch (authException.getErrorCode()) {
                    case "ERROR_USER_TOKEN_EXPIRED" :
                        builder = getDialogBuilder(context, null, null, null)
                                .setMessage(R.string.text_user_token_expired);
                        break;
                    case "ERROR_USER_NOT_FOUND" :
                        builder = getDialogBuilder(context, null, okAction, null)
                                .setMessage(R.string.error_invalid_login_credentials);
                        break;
                }
                if(authException instanceof FirebaseAuthUserCollisionException) {
                    builder = getDialogBuilder(context, null, okAction, null)
                            .setMessage(R.string.error_email_exists);
                }
                else if (authException instanceof FirebaseAuthWeakPasswordException) {
                    builder = getDialogBuilder(context, null, okAction, null)
                            .setMessage(R.string.error_password_to_weak);
                }
                else if (authException instanceof FirebaseAuthInvalidCredentialsException) {
                    builder = getDialogBuilder(context, null, okAction, null)
                            .setMessage(R.string.error_invalid_login_credentials);
                }
            }
            else if (e instanceof NoConnectivityException || e instanceof SocketTimeoutException) {
                // Lost connectivity and timeouts offer a retry but no report button.
                builder = getDialogBuilder(context, retryAction, okAction, null)
                        .setMessage(R.string.dialog_error_connection_not_available);
            }
            else if(e instanceof HttpException) {
                // The HTTP status goes into the message, so a 503 response shows "503", and the
                // report button is offered.
                builder = getDialogBuilder(context, retryAction, okAction, e)
                        .setMessage(context.getString(R.string.dialog_error_invalid_response, String.valueOf(((HttpException) e).code())));
            }
            else if(e instanceof FirebaseException && e.getMessage().toLowerCase().contains("network error")) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm != null? cm.getActiveNetworkInfo() : null;
                // With an active connection the failure is shown as an invalid response labelled
                // "network error", with a report button; without one it gets the plain
                // connectivity message.
                if(activeNetwork != null && activeNetwork.isConnected()) {
                    builder = getDialogBuilder(context, retryAction, okAction, e)
                            .setMessage(context.getString(R.string.dialog_error_invalid_response, "network error"));
                }
                else {
                    builder = getDialogBuilder(context, retryAction, okAction, null)
                            .setMessage(R.string.dialog_error_connection_not_available);
                }

            }
        }

        // Reached for a null or unmatched exception.
        if(builder == null) {
            builder = getDialogBuilder(context, retryAction, okAction, e)
                    .setMessage(R.string.error_unknown);
        }
        Timber.e(e);
        return builder.create();
    }

    /**
     * Takes an Activity but returns the dialog without showing it; the caller must call show().
     */
    public static AppCompatDialog create(Activity context, Exception e, IAction<Void> retryAction, IAction<Void> okAction) {
        return createDialog(context, e, retryAction, okAction);
    }


    private static AlertDialog.Builder getDialogBuilder(final Context context, IAction<Void> retryAction, IAction<Void> okAction, Exception e) {

        // The dialog is cancelable, so back or a tap outside closes it without running okAction or
        // retryAction.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(R.string.title_error);

        if(retryAction != null) {
            // Retry runs the action, then dismisses; Cancel has no listener and just closes.
            builder.setPositiveButton(R.string.dialog_retry, (dialog, which) -> {
                retryAction.execute(null);
                dialog.dismiss();
            })
                    .setNegativeButton(R.string.dialog_cancel, null);
        }
        else {
            // okAction is optional; without it OK only cancels the dialog.
            builder.setPositiveButton(R.string.dialog_ok, (dialog, which) -> {
                if(okAction != null) {
                    okAction.execute(null);
                }
                dialog.cancel();
            });
        }

        if(e != null) {
            // Opens a mail to the contact address taken from resources; the exception itself is
            // not attached.
            builder.setNeutralButton(R.string.dialog_report_error, (dialog, which) -> {
                IntentUtils.onMailToClicked(context, context.getString(R.string.uri_email_contact));
            });
        }
        return builder;
    }
}
