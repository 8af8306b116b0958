// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): InitializationStatus.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
