package de.welsabex.onair.phonegap;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Inject;

public class OnAirFirebaseMessagingService extends FirebaseMessagingService {

    @Inject
    UserService mUserService;

    @Override
    public void onNewToken(String token) {
        // The field is filled only by members injection, and nothing in this class triggers it. A
        // token that arrives while it is still null is not saved.
        if (mUserService != null) {
            mUserService.saveFCMToken(token, null);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
    }
}
