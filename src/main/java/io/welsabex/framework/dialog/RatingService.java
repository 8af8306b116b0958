package io.welsabex.framework.dialog;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Decides when to ask for a rating. Each instance counts one app start (the app builds one per
 * run). The dialog is due once the app has been started minAppStarts times and first started at
 * least minDays ago, and, after "later", once remindDays have passed again. After "rate" or "no" it
 * is never due again. The state is kept in the preferences "welsabex_rating".
 */
public class RatingService {
    private static final String PREFERENCES = "welsabex_rating";
    private static final String KEY_FIRST_START = "first_start";
    private static final String KEY_APP_STARTS = "app_starts";
    private static final String KEY_LATER = "later_at";
    private static final String KEY_DONE = "done";

    private final SharedPreferences mPreferences;
    private final int mMinAppStarts;
    private final int mMinDays;
    private final int mRemindDays;

    public RatingService(Context context, int minAppStarts, int minDays, int remindDays) {
        mPreferences = preferences(context);
        mMinAppStarts = minAppStarts;
        mMinDays = minDays;
        mRemindDays = remindDays;
        mPreferences.edit()
                .putLong(KEY_FIRST_START, mPreferences.getLong(KEY_FIRST_START, System.currentTimeMillis()))
                .putInt(KEY_APP_STARTS, mPreferences.getInt(KEY_APP_STARTS, 0) + 1)
                .apply();
    }

    public boolean shouldBeDisplayed() {
        if (mPreferences.getBoolean(KEY_DONE, false)) {
            return false;
        }
        long now = System.currentTimeMillis();
        long later = mPreferences.getLong(KEY_LATER, 0);
        return mPreferences.getInt(KEY_APP_STARTS, 0) >= mMinAppStarts
                && now - mPreferences.getLong(KEY_FIRST_START, now) >= TimeUnit.DAYS.toMillis(mMinDays)
                && (later == 0 || now - later >= TimeUnit.DAYS.toMillis(mRemindDays));
    }

    /** The user rated or declined: never ask again. */
    static void recordDone(Context context) {
        preferences(context).edit().putBoolean(KEY_DONE, true).apply();
    }

    /** The user wants to be asked later. */
    static void recordLater(Context context) {
        preferences(context).edit().putLong(KEY_LATER, System.currentTimeMillis()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
