/*
 * Dagger factory for SettingsManager. get and provideInstance build a manager from the provided
 * Context, and newSettingsManager builds one from a Context passed directly. This class keeps no
 * instance, so each call constructs a new manager, which loads the settings file again.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SettingsManager_Factory implements Factory<SettingsManager> {
  private final Provider<Context> contextProvider;

  public SettingsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsManager get() {
    return provideInstance(contextProvider);
  }

  public static SettingsManager provideInstance(Provider<Context> contextProvider) {
    return new SettingsManager(contextProvider.get());
  }

  public static SettingsManager_Factory create(Provider<Context> contextProvider) {
    return new SettingsManager_Factory(contextProvider);
  }

  /** Proxies {@link SettingsManager#SettingsManager(Context)}. */
  public static SettingsManager newSettingsManager(Context context) {
    return new SettingsManager(context);
  }
}
