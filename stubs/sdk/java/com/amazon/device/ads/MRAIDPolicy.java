// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): MRAIDPolicy.
package com.amazon.device.ads;

public enum MRAIDPolicy {
    CUSTOM
}
