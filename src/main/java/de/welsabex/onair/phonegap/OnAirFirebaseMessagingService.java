/*
 * Receives Firebase Cloud Messaging callbacks. When the service is created, it gets its
 * UserService injected through the application component. Each new registration token is handed to
 * that service. Incoming messages are ignored.
 */
package de.welsabex.onair.phonegap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Inject;

public class OnAirFirebaseMessagingService extends FirebaseMessagingService {

    @Inject
    UserService mUserService;

    @Override
    public void onCreate() {
        super.onCreate();
        ((OnAirApplication) getApplication()).getApplicationComponent().inject(this);
    }

    @Override
    public void onNewToken(String token) {
        // Injection happens in onCreate, so this check skips saving a token if the service field
        // is still unset.
        if (mUserService != null) {
            mUserService.saveFCMToken(token, null);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
    }
}
