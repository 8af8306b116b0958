// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): DTBAdNetwork.
package com.amazon.device.ads;

public enum DTBAdNetwork {
    GOOGLE_AD_MANAGER
}
