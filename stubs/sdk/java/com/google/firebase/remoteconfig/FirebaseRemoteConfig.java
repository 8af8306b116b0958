// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config), which no reachable registry
// serves: values come from the app's defaults XML; the "server" side is what setServerValue (stand-in only) stored,
// and fetchAndActivate makes it active.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig sInstance;
    private final Map<String, String> mDefaults = new HashMap<>();
    private final Map<String, String> mServer = new HashMap<>();
    private final Map<String, String> mActive = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (sInstance == null) sInstance = new FirebaseRemoteConfig();
        return sInstance;
    }

    /** Reads a {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...} resource of the application. */
    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(resourceId)) {
            String tag = null, key = null, value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) mDefaults.put(key, value != null ? value : "");
                    if ("entry".equals(parser.getName())) key = value = null;
                    tag = null;
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Stand-in only: the value the server would serve for key (null removes it); active after the next fetchAndActivate. */
    public synchronized void setServerValue(String key, String value) {
        if (value == null) mServer.remove(key);
        else mServer.put(key, value);
    }

    /** Completes with true when the activated values differ from the ones active before. */
    public synchronized Task<Boolean> fetchAndActivate() {
        final boolean changed = !mActive.equals(mServer);
        mActive.clear();
        mActive.putAll(mServer);
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        final String value = mActive.containsKey(key) ? mActive.get(key) : mDefaults.get(key);
        return value != null ? value : "";
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0.0;
        }
    }

    public boolean getBoolean(String key) {
        return getString(key).trim().matches("(?i)1|true|t|yes|y|on");
    }
}
