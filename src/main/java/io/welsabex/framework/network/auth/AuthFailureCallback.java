package io.welsabex.framework.network.auth;

/**
 * Told when a request cannot be authenticated.
 */
public interface AuthFailureCallback {
    void onAuthFailure(Throwable throwable);
}
