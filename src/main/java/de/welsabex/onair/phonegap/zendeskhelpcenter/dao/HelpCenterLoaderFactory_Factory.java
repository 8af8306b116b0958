/*
 * Dagger factory for HelpCenterLoaderFactory. get() resolves the data service provider and builds
 * a new loader factory on each call. create() only stores the provider, and
 * newHelpCenterLoaderFactory takes a ready service.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpCenterLoaderFactory_Factory
    implements Factory<HelpCenterLoaderFactory> {
  private final Provider<HelpCenterDataService> helpCenterDataServiceProvider;

  public HelpCenterLoaderFactory_Factory(
      Provider<HelpCenterDataService> helpCenterDataServiceProvider) {
    this.helpCenterDataServiceProvider = helpCenterDataServiceProvider;
  }

  @Override
  public HelpCenterLoaderFactory get() {
    return provideInstance(helpCenterDataServiceProvider);
  }

  public static HelpCenterLoaderFactory provideInstance(
      Provider<HelpCenterDataService> helpCenterDataServiceProvider) {
    // The provider is queried on each call, so whether the service is shared depends on how that
    // provider is bound.
    return new HelpCenterLoaderFactory(helpCenterDataServiceProvider.get());
  }

  public static HelpCenterLoaderFactory_Factory create(
      Provider<HelpCenterDataService> helpCenterDataServiceProvider) {
    return new HelpCenterLoaderFactory_Factory(helpCenterDataServiceProvider);
  }

  public static HelpCenterLoaderFactory newHelpCenterLoaderFactory(
      HelpCenterDataService helpCenterDataService) {
    return new HelpCenterLoaderFactory(helpCenterDataService);
  }
}
