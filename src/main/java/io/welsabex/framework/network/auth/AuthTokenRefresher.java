package io.welsabex.framework.network.auth;

/**
 * Forces a fresh token, blocking; never call it on the main thread.
 */
public interface AuthTokenRefresher {
    /** A fresh token, or null when there is no signed-in user. */
    String refreshToken() throws Exception;
}
