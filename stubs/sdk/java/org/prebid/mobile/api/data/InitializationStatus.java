// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): InitializationStatus.
package org.prebid.mobile.api.data;

public enum InitializationStatus {
    SUCCEEDED,
    SERVER_STATUS_WARNING,
    FAILED
}
