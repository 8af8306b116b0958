// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): OnCompleteListener.
package org.prebid.mobile;

public interface OnCompleteListener {
    void onComplete(ResultCode resultCode);
}
