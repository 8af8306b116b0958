/*
 * Static one-line helpers that each construct a platform object or set one property, so callers
 * reach newer Android and player APIs through a single method call; no state is kept, so they can
 * be called in any order.
 */
package com.google.android.gms.common.util;

import android.media.AudioTrack;
import android.media.MediaCodec;
import android.view.WindowManager;

import com.google.android.exoplayer2.ui.DefaultTimeBar;

import dalvik.system.DelegateLastClassLoader;

import java.util.List;

public final /* synthetic */ class zzb$$ExternalSyntheticApiModelOutline0 {
    public static AudioTrack.Builder m() {
        return new AudioTrack.Builder();
    }

    public static MediaCodec.CryptoInfo.Pattern m(int i, int i2) {
        return new MediaCodec.CryptoInfo.Pattern(i, i2);
    }

    public static DelegateLastClassLoader m(String str, ClassLoader classLoader) {
        return new DelegateLastClassLoader(str, classLoader);
    }

    public static void m_2() {}

    public static void m(WindowManager.LayoutParams layoutParams, int i) {
        layoutParams.layoutInDisplayCutoutMode = i;
    }

    /**
     * Passes the rectangle list straight to the time bar, which alone decides how it is used.
     */
    public static void m(DefaultTimeBar defaultTimeBar, List list) {
        defaultTimeBar.setSystemGestureExclusionRects(list);
    }

    public static void m$1() {}

    public static void m$2() {}
}
