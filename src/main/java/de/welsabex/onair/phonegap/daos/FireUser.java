/*
 * Plain user record whose public fields map to the Firebase user node. Nested Purchase and
 * Reminder records hold the entries of the purchases and reminders maps. toMap builds the partial
 * update map that FirebaseDataSource.updateUser writes with updateChildren. stations, purchases,
 * reminders and updatedAt are left out of that map.
 */
package de.welsabex.onair.phonegap.daos;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FireUser {
    public String email;
    public int birthYear;
    public String country;
    public Integer region;
    public String firstname;
    public String lastname;
    public String gender;
    public String googlePlusId;
    public String facebookId;
    public String createdAt;
    public String updatedAt;
    public String db;
    public List<Long> stations;
    public Map<String, Purchase> purchases;
    public Map<String, Reminder> reminders;

    /**
     * Adds only fields that carry a value, so updateChildren leaves every other child untouched.
     * For example, a user with only email set and birthYear 0 yields the map {email}.
     */
    Map<String, Object> toMap() {
        Map<String, Object> result = new HashMap<>();

        if (!TextUtils.isEmpty(email)) {
            result.put("email", email);
        }

        // birthYear is a primitive, so 0, and any negative value, count as unset and are skipped.
        if (birthYear > 0) {
            result.put("birthYear", birthYear);
        }

        if (!TextUtils.isEmpty(country)) {
            result.put("country", country);
        }

        // region is boxed, so only null means unset, and 0 is still written.
        if (region != null) {
            result.put("region", region);
        }

        if (!TextUtils.isEmpty(db)) {
            result.put("db", db);
        }

        if (!TextUtils.isEmpty(firstname)) {
            result.put("firstname", firstname);
        }

        if (!TextUtils.isEmpty(lastname)) {
            result.put("lastname", lastname);
        }

        if (!TextUtils.isEmpty(createdAt)) {
            result.put("createdAt", createdAt);
        }

        if (!TextUtils.isEmpty(gender)) {
            result.put("gender", gender);
        }

        if (!TextUtils.isEmpty(facebookId)) {
            result.put("facebookId", facebookId);
        }

        if (!TextUtils.isEmpty(googlePlusId)) {
            result.put("googlePlusId", googlePlusId);
        }

        return result;
    }

    public static class Purchase {
        public String iapId;
        public String platform;
        public double price;
        public String receipt;
        public String date;

        public Purchase(String iapId, double price, String platform, String receipt, String date) {
            this.iapId = iapId;
            this.price = price;
            this.platform = platform;
            this.receipt = receipt;
            this.date = date;
        }

        /**
         * The no-argument constructor lets Firebase create Purchase entries when it maps a
         * snapshot to FireUser.
         */
        public Purchase() {
        }
    }

    public static class Reminder {
        public String createdAt;
        public String title;
    }
}
