/*
 * Lazily builds and caches two shared Glide bitmap transformations, both ScaleDown with factor 0.5
 * and differing only in the color passed (white or transparent). Every call after the first
 * returns the same instance.
 */
package de.welsabex.onair.phonegap.helpers;

import android.graphics.Color;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import de.welsabex.tollo.ui.glide.ScaleDown;

public class LogoScaleDown {
    private static BitmapTransformation whiteScaleDown;
    private static BitmapTransformation transparentScaleDown;


    public static BitmapTransformation white() {
        if(whiteScaleDown == null) {
            whiteScaleDown = new ScaleDown(0.5f, Color.WHITE);
        }
        return whiteScaleDown;
    }

    public static BitmapTransformation transparent() {
        if(transparentScaleDown == null) {
            transparentScaleDown = new ScaleDown(0.5f, Color.TRANSPARENT);
        }
        return transparentScaleDown;
    }
}
