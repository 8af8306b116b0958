// Stand-in for Prebid Mobile SDK 2.x (org.prebid:prebid-mobile-sdk): Host. No server is called.
package org.prebid.mobile;

public final class Host {
    public static final Host RUBICON = new Host();

    private Host() {
    }
}
