package io.welsabex.framework.network.auth;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 once: with the provider's token when another request has renewed it meanwhile,
 * else with a freshly forced one. When that is refused too, or no token can be had, the failure
 * callback is told and the 401 stands.
 */
public class Authenticator implements okhttp3.Authenticator {
    private final AuthTokenProvider mTokenProvider;
    private final AuthTokenRefresher mTokenRefresher;
    private final AuthFailureCallback mFailureCallback;

    public Authenticator(AuthTokenProvider tokenProvider, AuthTokenRefresher tokenRefresher, AuthFailureCallback failureCallback) {
        mTokenProvider = tokenProvider;
        mTokenRefresher = tokenRefresher;
        mFailureCallback = failureCallback;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if (response.priorResponse() != null) {
            mFailureCallback.onAuthFailure(new IOException("Request refused again after a new token: HTTP " + response.code()));
            return null;
        }
        String sent = response.request().header(AuthInterceptor.HEADER);
        String token;
        try {
            token = mTokenProvider.getToken();
            if (token == null || ("Bearer " + token).equals(sent)) {
                token = mTokenRefresher.refreshToken();
            }
        } catch (Exception e) {
            mFailureCallback.onAuthFailure(e);
            return null;
        }
        if (token == null) {
            mFailureCallback.onAuthFailure(new IllegalStateException("No token to authenticate with"));
            return null;
        }
        return response.request().newBuilder().header(AuthInterceptor.HEADER, "Bearer " + token).build();
    }
}
