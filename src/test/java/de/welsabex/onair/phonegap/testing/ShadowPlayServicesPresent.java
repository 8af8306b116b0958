package de.welsabex.onair.phonegap.testing;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test scope only: the device has Google Play services, as a phone with the Play Store has;
 * Robolectric installs none. It makes no user paid.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServicesPresent {

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
