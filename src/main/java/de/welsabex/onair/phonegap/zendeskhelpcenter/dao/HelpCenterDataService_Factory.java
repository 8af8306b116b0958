/*
 * Dagger factory that builds HelpCenterDataService from four providers. get() delegates to
 * provideInstance, which calls get() on each provider at that moment and passes the results to the
 * service constructor, so each call creates a new service. create() only wraps the providers,
 * while newHelpCenterDataService skips providers and takes ready instances.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;

import dagger.internal.Factory;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class HelpCenterDataService_Factory implements Factory<HelpCenterDataService> {
  private final Provider<ZendeskApi> zendeskApiProvider;

  private final Provider<AppConfig> appConfigProvider;

  private final Provider<Context> contextProvider;

  private final Provider<UserService> userManagerProvider;

  public HelpCenterDataService_Factory(
      Provider<ZendeskApi> zendeskApiProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<Context> contextProvider,
      Provider<UserService> userManagerProvider) {
    this.zendeskApiProvider = zendeskApiProvider;
    this.appConfigProvider = appConfigProvider;
    this.contextProvider = contextProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public HelpCenterDataService get() {
    return provideInstance(
        zendeskApiProvider, appConfigProvider, contextProvider, userManagerProvider);
  }

  public static HelpCenterDataService provideInstance(
      Provider<ZendeskApi> zendeskApiProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<Context> contextProvider,
      Provider<UserService> userManagerProvider) {
    // Argument order must match the service constructor: API, config, context, user service.
    return new HelpCenterDataService(
        zendeskApiProvider.get(),
        appConfigProvider.get(),
        contextProvider.get(),
        userManagerProvider.get());
  }

  /**
   * Static equivalent of the constructor; it stores the providers without resolving them.
   */
  public static HelpCenterDataService_Factory create(
      Provider<ZendeskApi> zendeskApiProvider,
      Provider<AppConfig> appConfigProvider,
      Provider<Context> contextProvider,
      Provider<UserService> userManagerProvider) {
    return new HelpCenterDataService_Factory(
        zendeskApiProvider, appConfigProvider, contextProvider, userManagerProvider);
  }

  /**
   * Builds directly from instances already at hand, with no provider lookup.
   */
  public static HelpCenterDataService newHelpCenterDataService(
      ZendeskApi apiHelper,
      AppConfig appConfig,
      Context context,
      UserService userManager) {
    return new HelpCenterDataService(apiHelper, appConfig, context, userManager);
  }
}
