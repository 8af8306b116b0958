/*
 * OkHttp interceptor that attaches the provider's current bearer token to each outgoing request
 * before passing it along the chain.
 */
package io.welsabex.framework.network.auth;

import android.content.Context;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <token>" to each request. Without a token the request goes out
 * unauthenticated; a 401 then goes to the Authenticator, which refreshes.
 */
public class AuthInterceptor implements Interceptor {
    /**
     * Package-visible so Authenticator reads and writes the same header.
     */
    static final String HEADER = "Authorization";

    private final AuthTokenProvider mTokenProvider;
    private final AuthFailureCallback mFailureCallback;

    public AuthInterceptor(Context context, AuthTokenProvider tokenProvider, AuthTokenRefresher tokenRefresher, AuthFailureCallback failureCallback) {
        mTokenProvider = tokenProvider;
        mFailureCallback = failureCallback;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = null;
        try {
            token = mTokenProvider.getToken();
        } catch (Exception e) {
            mFailureCallback.onAuthFailure(e);
        }
        if (token != null) {
            // header replaces any Authorization value already on the request rather than adding a
            // second one.
            request = request.newBuilder().header(HEADER, "Bearer " + token).build();
        }
        return chain.proceed(request);
    }
}
