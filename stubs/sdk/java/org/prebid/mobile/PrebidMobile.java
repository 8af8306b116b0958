// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): PrebidMobile. No Prebid server
// can be reached, so initializeSdk reports SERVER_STATUS_WARNING (posted on the main looper); the SDK
// then counts as initialised, as the real one does after a failed status check.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;
import org.prebid.mobile.rendering.listeners.SdkInitializationListener;

public final class PrebidMobile {
    private static volatile boolean initialized;

    private PrebidMobile() {
    }

    public static void setPrebidServerHost(Host host) {
    }

    public static void setPrebidServerAccountId(String accountId) {
    }

    public static void setPbsDebug(boolean debug) {
    }

    /** No bids arrive, so the delegate is never called. */
    public static void setEventDelegate(PrebidEventDelegate delegate) {
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitializationComplete(InitializationStatus.SERVER_STATUS_WARNING);
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }
}
