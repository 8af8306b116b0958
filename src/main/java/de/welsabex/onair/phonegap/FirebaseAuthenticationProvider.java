package de.welsabex.onair.phonegap;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import io.welsabex.framework.network.auth.AuthTokenProvider;
import io.welsabex.framework.network.auth.AuthTokenRefresher;

import java.util.concurrent.TimeUnit;

/**
 * The Firebase ID token of the signed-in user for the account API. Blocks, so it must be called off
 * the main thread (OkHttp's interceptors and authenticator are).
 */
public class FirebaseAuthenticationProvider implements AuthTokenProvider, AuthTokenRefresher {
    private static final long TIMEOUT_SECONDS = 30;

    @Override
    public String getToken() throws Exception {
        return idToken(false);
    }

    @Override
    public String refreshToken() throws Exception {
        return idToken(true);
    }

    private String idToken(boolean forceRefresh) throws Exception {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        return Tasks.await(user.getIdToken(forceRefresh), TIMEOUT_SECONDS, TimeUnit.SECONDS).getToken();
    }
}
