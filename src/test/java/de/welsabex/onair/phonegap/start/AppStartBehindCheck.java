package de.welsabex.onair.phonegap.start;

import de.welsabex.onair.phonegap.testing.ShadowBehindSignatureCheck;

import org.robolectric.annotation.Config;

/**
 * The start command's option --behind-check: the same start, begun behind the signature check
 * (test scope only).
 */
@Config(shadows = ShadowBehindSignatureCheck.class, instrumentedPackages = {"de.welsabex.onair.phonegap.helpers", "com.google.android.gms.common"})
public class AppStartBehindCheck extends AppStart {
}
