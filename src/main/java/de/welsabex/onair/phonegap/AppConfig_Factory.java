/*
 * Builds AppConfig for Dagger from a FirebaseRemoteConfig provider. Each get pulls the Remote
 * Config from the provider and constructs a new AppConfig, which registers defaults and starts its
 * own fetch; create wraps the provider, and newAppConfig builds directly from a given instance.
 */
package de.welsabex.onair.phonegap;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppConfig_Factory implements Factory<AppConfig> {
  private final Provider<FirebaseRemoteConfig> remoteConfigProvider;

  public AppConfig_Factory(Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public AppConfig get() {
    return provideInstance(remoteConfigProvider);
  }

  public static AppConfig provideInstance(Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new AppConfig(remoteConfigProvider.get());
  }

  public static AppConfig_Factory create(Provider<FirebaseRemoteConfig> remoteConfigProvider) {
    return new AppConfig_Factory(remoteConfigProvider);
  }

  public static AppConfig newAppConfig(FirebaseRemoteConfig remoteConfig) {
    return new AppConfig(remoteConfig);
  }
}
