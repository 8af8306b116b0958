/*
 * Holds the app-side profile of a signed-in user: identity copied from UserAuth, profile fields,
 * chosen stations, reminders and purchases. The fields are package-private, so code in this
 * package can set them directly. getStationIds formats the stations into a comma-separated id list
 * using a StringBuilder kept on the object.
 */
package de.welsabex.onair.phonegap.daos;

import de.welsabex.onair.phonegap.helpers.Countries;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OnAirUser {
    /**
     * Scratch buffer that getStationIds clears and refills on every call.
     */
    private final StringBuilder sb = new StringBuilder(255);
    long mRefreshed;
    String mUserId;
    boolean mIsAnonymous;
    String mEmail;
    String mGender = "";
    int mBirthYear;
    Countries.Region mRegion;
    String mFirstname = "";
    String mLastname = "";
    List<Station> mStations = new ArrayList<>(0);
    Set<String> mReminders = new HashSet<>();
    Set<String> mPurchases = new HashSet<>();


    public OnAirUser(UserAuth user) {
        mUserId = user.id;
        mEmail = user.email;
        mIsAnonymous = user.anonymous;
        // Milliseconds since the epoch at construction, returned by getRefreshedAt.
        mRefreshed = new Date().getTime();
    }

    public long getRefreshedAt() {
        return mRefreshed;
    }

    /**
     * One or more recorded purchases marks the user as ad-free.
     */
    public boolean getIsAdFree() {
        return mPurchases != null && mPurchases.size() > 0;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getBirthYear() {
        return mBirthYear;
    }

    public String getGender() {
        return mGender;
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public Countries.Region getRegion() {
        return mRegion;
    }

    public void setRegion(Countries.Region region) {
        mRegion = region;
    }

    public boolean getIsAnonymous() {
        return mIsAnonymous;
    }

    public List<Station> getStations() {
        return mStations;
    }

    /**
     * The given list is stored as is and returned by getStations.
     */
    public void setUserStations(List<Station> stations) {
        mStations = stations;
    }

    /**
     * Ids 3 and 7 give "3,7", and an empty station list gives "". Locale.US keeps the digits
     * ASCII.
     */
    public String getStationIds() {
        sb.setLength(0);
        final Formatter f = new Formatter(sb, Locale.US);

        for (Station station : mStations) {
            f.format("%d,", station.id());
        }

        // Drops the trailing comma that the loop leaves after the last id.
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
            return sb.toString();
        }

        return "";
    }

    public Set<String> getReminders() {
        return mReminders;
    }

    public Set<String> getPurchases() {
        return mPurchases;
    }

    public String getUserId() {
        return mUserId;
    }
}
