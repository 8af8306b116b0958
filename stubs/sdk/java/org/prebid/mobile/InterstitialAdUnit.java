// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): InterstitialAdUnit.
package org.prebid.mobile;

public class InterstitialAdUnit extends AdUnit {
    public InterstitialAdUnit(String configId) {
        super(configId);
    }
}
