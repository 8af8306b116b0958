// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): ResponseInfo.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private ResponseInfo() {
    }

    /** No mediation here. */
    public String getMediationAdapterClassName() {
        return null;
    }
}
