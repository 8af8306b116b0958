// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): DTBAdNetworkInfo.
package com.amazon.device.ads;

public class DTBAdNetworkInfo {
    public DTBAdNetworkInfo(DTBAdNetwork network) {
    }
}
