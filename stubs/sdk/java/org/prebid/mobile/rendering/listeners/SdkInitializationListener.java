// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): SdkInitializationListener.
package org.prebid.mobile.rendering.listeners;

import org.prebid.mobile.api.data.InitializationStatus;

public interface SdkInitializationListener {
    void onInitializationComplete(InitializationStatus status);
}
