package de.welsabex.onair.phonegap;

import dagger.Module;

/**
 * Bindings of this flavour; it adds none to AppModule.
 */
@Module
public class FlavoredAppModule {
}
