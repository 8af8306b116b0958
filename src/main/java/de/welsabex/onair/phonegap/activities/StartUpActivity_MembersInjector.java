/*
 * Sets StartUpActivity's two @Inject fields. injectMembers asks each provider for one instance,
 * AppConfig first and then OnAirContext, and writes them through the static setters. Those setters
 * assign the fields directly, which works because the fields are package-private in an activity of
 * the same package.
 */
package de.welsabex.onair.phonegap.activities;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;

import javax.inject.Provider;

public final class StartUpActivity_MembersInjector implements MembersInjector<StartUpActivity> {
  private final Provider<AppConfig> appConfigProvider;

  private final Provider<OnAirContext> onAirContextProvider;

  public StartUpActivity_MembersInjector(
      Provider<AppConfig> appConfigProvider, Provider<OnAirContext> onAirContextProvider) {
    this.appConfigProvider = appConfigProvider;
    this.onAirContextProvider = onAirContextProvider;
  }

  public static MembersInjector<StartUpActivity> create(
      Provider<AppConfig> appConfigProvider, Provider<OnAirContext> onAirContextProvider) {
    return new StartUpActivity_MembersInjector(appConfigProvider, onAirContextProvider);
  }

  @Override
  public void injectMembers(StartUpActivity instance) {
    // Both fields are set here, inside the activity's inject call, before its onCreate goes on to
    // start MainActivity and finish.
    injectAppConfig(instance, appConfigProvider.get());
    injectOnAirContext(instance, onAirContextProvider.get());
  }

  public static void injectAppConfig(StartUpActivity instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectOnAirContext(StartUpActivity instance, OnAirContext onAirContext) {
    instance.onAirContext = onAirContext;
  }
}
