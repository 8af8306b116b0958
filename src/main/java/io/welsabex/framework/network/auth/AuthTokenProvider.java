package io.welsabex.framework.network.auth;

/**
 * Gives the current token, blocking; never call it on the main thread.
 */
public interface AuthTokenProvider {
    /** The current token, or null when there is no signed-in user. */
    String getToken() throws Exception;
}
