// Stand-in for the old consent SDK (com.norrorel.sdk): CMPConsentTool, only what the SDK's
// CMPConsentToolFragment calls. The app never creates a tool, so getInstanceUnsafe() answers null and
// the fragment skips every tool callback.
package com.norrorel.sdk;

import android.util.Log;

import com.norrorel.sdk.callbacks.OnNetworkExceptionCallback;

public final class CMPConsentTool {
    private CMPConsentTool() {
    }

    public static CMPConsentTool getInstanceUnsafe() {
        return null;
    }

    public static void log(String message) {
        Log.d("CMPConsentTool", message);
    }

    public OnNetworkExceptionCallback getNetWorkCallback() {
        return this::onNetworkError;
    }

    public void onConsentDialogClose() {
    }

    public void onTrackEvent(String event, String action, String label) {
    }

    public void onNetworkError(String message) {
    }

    public void onConsentParse(String url) {
    }

    public void onShowSubscriptionFaqClicked() {
    }

    public void onShowSubscriptionClicked() {
    }

    public void onShowPrivacyClicked() {
    }
}
