package de.welsabex.onair.phonegap.helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import de.welsabex.onair.phonegap.activities.WebViewActivity;

/**
 * Opens mail and web links.
 */
public final class IntentUtils {

    private static final String TAG = "IntentUtils";

    private IntentUtils() {
    }

    /**
     * Opens the mail app with a new mail to the given mailto: URI.
     */
    public static void onMailToClicked(Context context, String mailUri) {
        start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse(mailUri)));
    }

    /**
     * Shows the page inside the app.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class).putExtra("url", url);
        if (context instanceof Activity) {
            intent.putExtra("ParentClassName", context.getClass().getName());
        }
        start(context, intent);
    }

    /**
     * Hands the page to the browser.
     */
    public static void openUrlExternal(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app for " + intent.getData());
        }
    }
}
