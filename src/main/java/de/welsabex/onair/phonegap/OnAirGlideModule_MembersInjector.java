/*
 * Dagger members injector for the Glide module. injectMembers takes one AppConfig from its
 * provider and assigns it to the module's package-visible appConfig field via injectAppConfig,
 * which registerComponents relies on.
 */
package de.welsabex.onair.phonegap;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OnAirGlideModule_MembersInjector implements MembersInjector<OnAirGlideModule> {
  private final Provider<AppConfig> appConfigProvider;

  public OnAirGlideModule_MembersInjector(Provider<AppConfig> appConfigProvider) {
    this.appConfigProvider = appConfigProvider;
  }

  public static MembersInjector<OnAirGlideModule> create(Provider<AppConfig> appConfigProvider) {
    return new OnAirGlideModule_MembersInjector(appConfigProvider);
  }

  @Override
  public void injectMembers(OnAirGlideModule instance) {
    injectAppConfig(instance, appConfigProvider.get());
  }

  public static void injectAppConfig(OnAirGlideModule instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }
}
