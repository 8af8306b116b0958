/*
 * Builds OnAirContext for injection: get fetches a SettingsManager from its provider and passes it
 * to the constructor.
 */
package de.welsabex.onair.phonegap;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class OnAirContext_Factory implements Factory<OnAirContext> {
  private final Provider<SettingsManager> settingsManagerProvider;

  public OnAirContext_Factory(Provider<SettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public OnAirContext get() {
    // Creates a new OnAirContext on every call. Keeping a single instance for the @Singleton scope
    // has to happen in whatever wraps this factory.
    return provideInstance(settingsManagerProvider);
  }

  public static OnAirContext provideInstance(Provider<SettingsManager> settingsManagerProvider) {
    return new OnAirContext(settingsManagerProvider.get());
  }

  public static OnAirContext_Factory create(Provider<SettingsManager> settingsManagerProvider) {
    return new OnAirContext_Factory(settingsManagerProvider);
  }

  public static OnAirContext newOnAirContext(SettingsManager settingsManager) {
    return new OnAirContext(settingsManager);
  }
}
