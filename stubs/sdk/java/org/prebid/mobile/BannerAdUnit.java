// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): BannerAdUnit.
package org.prebid.mobile;

public class BannerAdUnit extends AdUnit {
    public BannerAdUnit(String configId, int width, int height) {
        super(configId);
    }
}
