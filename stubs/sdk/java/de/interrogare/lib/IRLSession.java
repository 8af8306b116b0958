// Stand-in for the Interrogare IRL survey library (de.interrogare.lib). It records the app id it is
// started with and the sessions started after that; no survey is fetched or shown.
package de.interrogare.lib;

import android.content.Context;

public final class IRLSession {
    private static String appId;
    private static int startedSessions;

    private IRLSession() {
    }

    public static synchronized void initIRLSession(Context context, String irlAppId) {
        appId = irlAppId;
    }

    public static synchronized void startSession() {
        if (appId != null) {
            startedSessions++;
        }
    }

    public static synchronized String getAppId() {
        return appId;
    }

    public static synchronized int getStartedSessions() {
        return startedSessions;
    }
}
