// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): ResultCode.
package org.prebid.mobile;

public enum ResultCode {
    SUCCESS,
    NO_BIDS
}
