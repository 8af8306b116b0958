package de.welsabex.onair.phonegap.helpers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

/**
 * Builds a short device summary with German labels.
 */
public class DeviceInfoUtil {

    /**
     * Prevents from instantiating. 
     */
    private DeviceInfoUtil() {
    }

    /**
     * Returns infos of the device we are running on. 
     * 
     * @param context not used
     * @return device data
     */
    public static String getAllInfo(final Context context) {
        // read common build specific values
        String model = trim(Build.MODEL);
        String manufacturer = trim(Build.MANUFACTURER);
        String version = trim(Build.VERSION.RELEASE);
        int api = Build.VERSION.SDK_INT;
        // Each available value adds one line ending in '\n'. A value that is null or blank after
        // trimming is left out entirely.
        StringBuilder all = new StringBuilder();
        if (model != null) {
            all.append("Modell: ");
            all.append(model);
            all.append('\n');
        }
        if (manufacturer != null) {
            all.append("Hersteller: ");
            all.append(manufacturer);
            all.append('\n');
        }
        // The API level is printed only together with the release string.
        if (version != null) {
            all.append("Android: ");
            all.append(version);
            all.append(" (API ");
            all.append(api);
            all.append(")\n");
        }
        // Drops the trailing '\n' of the last line. Returns null when no value was available.
        if (all.length() > 0) {
            return all.substring(0, all.length()-1);
        }
        else {
            return null;
        }
    }

    public static void dump(Context context) {
        // The "" prefix turns a null summary into the text "null" rather than passing null to the
        // log.
        Log.i("DeviceInfo", "" + getAllInfo(context));
    }

    /**
     * trims a given string. 
     * @param s the string to trim
     * @return null if <code>s</code> is null or empty after trimming, else the trimmed version of <code>s</code>
     */
    private static String trim(final String s) {
        if (s != null) {
            String t = s.trim();
            if (t.length() > 0) {
                return t;
            }
        }
        return null;
    }
}
