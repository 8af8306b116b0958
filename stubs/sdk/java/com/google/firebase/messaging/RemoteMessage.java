// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which no reachable registry serves.
package com.google.firebase.messaging;

import android.os.Bundle;

public class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }
}
