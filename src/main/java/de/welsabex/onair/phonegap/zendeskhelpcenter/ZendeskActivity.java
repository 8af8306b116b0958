/*
 * Base activity for the help-center screens that turns loader and connection callbacks into
 * dialogs. It shows one non-cancelable progress dialog while a loader reports loading, and one
 * error dialog with a retry action on connection errors. The Up button goes to the activity named
 * in the "ParentClassName" intent extra when that class can be loaded. The error dialog is
 * dismissed on pause and the progress dialog on destroy.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;

import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.daos.ProgressBoltTaskLoader;
import de.welsabex.onair.phonegap.fragments.OnConnectionStateListener;
import de.welsabex.onair.phonegap.helpers.ErrorDialog;
import de.welsabex.onair.phonegap.helpers.IAction;

public abstract class ZendeskActivity extends AppCompatActivity
        implements ProgressBoltTaskLoader.OnLoadingListener,
        OnConnectionStateListener {
    private AppCompatDialog mAlertDialog;
    private ProgressDialog mLoadingDialog;

    @Override
    public void onConnectionError(IAction<Void> retryAction, Exception e) {
        e.printStackTrace();

        // Only one error dialog is shown at a time; further errors while it is visible are only
        // logged.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            return;
        }

        mAlertDialog = ErrorDialog.create(this, e, retryAction, null);

        // A null result from ErrorDialog.create shows nothing.
        if (mAlertDialog != null) {
            mAlertDialog.show();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading, String loaderName) {
        if (isLoading) {
            // Repeated loading=true calls reuse the visible dialog, so overlapping loaders show a
            // single dialog.
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                return;
            }

            if (mLoadingDialog == null) {
                mLoadingDialog = new ProgressDialog(this);
                mLoadingDialog.setCancelable(false);

                mLoadingDialog.setMessage(getString(R.string.please_wait));
                mLoadingDialog.setIndeterminate(true);
            }
            mLoadingDialog.show();
        } else {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            // Dropped after every false, so the next load builds a fresh dialog.
            mLoadingDialog = null;
        }
    }

    @Override
    public boolean supportShouldUpRecreateTask(Intent targetIntent) {
        // Returning false keeps Up navigation in the current task instead of building a new task
        // stack.
        return false;
    }

    /**
     * Make sure we get back to previous activity when using the up button
     */
    @Override
    public Intent getSupportParentActivityIntent() {
        final String extra = getIntent().getStringExtra("ParentClassName");

        Class parentClass = null;
        if (!TextUtils.isEmpty(extra)) {
            try {
                // An unknown class name is swallowed, and control falls through to the default
                // parent below.
                parentClass = Class.forName(extra);
            } catch (ClassNotFoundException e) {
                // The passed class could not be found
            }

            if (parentClass != null) {
                final Intent parentIntent = new Intent(ZendeskActivity.this, parentClass);
                // CLEAR_TOP with SINGLE_TOP returns to an existing parent instance and removes the
                // activities above it rather than starting a second copy.
                parentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                return parentIntent;
            }
        }

        return super.getSupportParentActivityIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The error dialog is dismissed and forgotten on pause, so the first error after resuming
        // shows a new one.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog does not stay attached to the destroyed
        // window.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;

        super.onDestroy();
    }
}
