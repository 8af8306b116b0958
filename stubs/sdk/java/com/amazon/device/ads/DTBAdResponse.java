// Stand-in for Amazon Publisher Services (com.amazon.android:aps-sdk): DTBAdResponse (a bid; the
// stand-in never delivers one).
package com.amazon.device.ads;

public class DTBAdResponse {
    private DTBAdResponse() {
    }
}
