// Stand-in for the old consent SDK (com.norrorel.sdk): CMPUtils.
package com.norrorel.sdk.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class CMPUtils {
    private CMPUtils() {
    }

    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
