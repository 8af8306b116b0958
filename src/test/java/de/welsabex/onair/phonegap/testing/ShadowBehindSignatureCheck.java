package de.welsabex.onair.phonegap.testing;

import android.content.Context;

import de.welsabex.onair.phonegap.helpers.Tools;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test scope only: lets a test begin behind the app's signing-certificate check, which refuses
 * every start under Robolectric (its packages carry no signature).
 */
@Implements(Tools.class)
public class ShadowBehindSignatureCheck {

    @Implementation
    protected static void validateAppSignature(Context ctx, String name) {
    }
}
