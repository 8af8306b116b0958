// Stand-in for the old consent SDK (com.norrorel.sdk): OnNetworkExceptionCallback.
package com.norrorel.sdk.callbacks;

public interface OnNetworkExceptionCallback {
    void onErrorOccur(String message);
}
