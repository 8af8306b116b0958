/*
 * Static factories that each return a new builder for one Android media metrics event or metrics
 * record; nothing is shared between calls.
 */
package com.google.android.gms.internal.ads;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

public final /* synthetic */ class zzc$$ExternalSyntheticApiModelOutline0 {
    public static NetworkEvent.Builder m() {
        return new NetworkEvent.Builder();
    }

    public static PlaybackErrorEvent.Builder m_2() {
        return new PlaybackErrorEvent.Builder();
    }

    public static PlaybackMetrics.Builder m_3() {
        return new PlaybackMetrics.Builder();
    }

    public static PlaybackStateEvent.Builder m_4() {
        return new PlaybackStateEvent.Builder();
    }

    /**
     * Only this builder takes an argument, and the int goes to the constructor unchanged, with no
     * range check here.
     */
    public static TrackChangeEvent.Builder m(int i) {
        return new TrackChangeEvent.Builder(i);
    }

    public static void m_5() {}
}
