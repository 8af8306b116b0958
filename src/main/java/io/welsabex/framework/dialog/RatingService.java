package io.welsabex.framework.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Decides when to ask for a rating. Each instance counts one app start (the app builds one per
 * run). The dialog is due once the app has been started minAppStarts times and at least minDays
 * have passed since counting began; "later" begins the count anew, "rate" and "no" end it for good.
 * The state is kept in the preferences "welsabex_rating".
 */
public class RatingService {
    private static final String PREFERENCES = "welsabex_rating";
    private static final String KEY_SINCE = "since";
    private static final String KEY_APP_STARTS = "app_starts";
    private static final String KEY_DONE = "done";

    private final SharedPreferences mPreferences;
    private final long mMinAppStarts;
    private final long mMinDays;

    public RatingService(Context context, long minAppStarts, long minDays) {
        mPreferences = preferences(context);
        mMinAppStarts = minAppStarts;
        mMinDays = minDays;
        mPreferences.edit()
                .putLong(KEY_SINCE, mPreferences.getLong(KEY_SINCE, System.currentTimeMillis()))
                .putLong(KEY_APP_STARTS, mPreferences.getLong(KEY_APP_STARTS, 0) + 1)
                .apply();
    }

    public boolean shouldBeDisplayed() {
        long now = System.currentTimeMillis();
        return !mPreferences.getBoolean(KEY_DONE, false)
                && mPreferences.getLong(KEY_APP_STARTS, 0) >= mMinAppStarts
                && now - mPreferences.getLong(KEY_SINCE, now) >= TimeUnit.DAYS.toMillis(mMinDays);
    }

    /** The user rated or declined: never ask again. */
    static void recordDone(Context context) {
        preferences(context).edit().putBoolean(KEY_DONE, true).apply();
    }

    /** The user wants to be asked later: count starts and days anew. */
    static void recordLater(Context context) {
        preferences(context).edit().putLong(KEY_SINCE, System.currentTimeMillis()).putLong(KEY_APP_STARTS, 0).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
