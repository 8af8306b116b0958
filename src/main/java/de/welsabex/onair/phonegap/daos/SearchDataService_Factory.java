/*
 * Dagger factory for SearchDataService. get() and provideInstance pull an AiringsRepository and a
 * TextFormatHelper from their providers and construct a new service on every call, so nothing is
 * shared between calls. create wraps the two providers, and newSearchDataService builds a service
 * directly from ready instances.
 */
package de.welsabex.onair.phonegap.daos;

import dagger.internal.Factory;

import de.welsabex.onair.phonegap.helpers.TextFormatHelper;

import javax.inject.Provider;

public final class SearchDataService_Factory implements Factory<SearchDataService> {
  private final Provider<AiringsRepository> dataServiceProvider;

  private final Provider<TextFormatHelper> textFormatHelperProvider;

  public SearchDataService_Factory(
      Provider<AiringsRepository> dataServiceProvider,
      Provider<TextFormatHelper> textFormatHelperProvider) {
    this.dataServiceProvider = dataServiceProvider;
    this.textFormatHelperProvider = textFormatHelperProvider;
  }

  @Override
  public SearchDataService get() {
    return provideInstance(dataServiceProvider, textFormatHelperProvider);
  }

  public static SearchDataService provideInstance(
      Provider<AiringsRepository> dataServiceProvider,
      Provider<TextFormatHelper> textFormatHelperProvider) {
    return new SearchDataService(
        dataServiceProvider.get(), textFormatHelperProvider.get());
  }

  public static SearchDataService_Factory create(
      Provider<AiringsRepository> dataServiceProvider,
      Provider<TextFormatHelper> textFormatHelperProvider) {
    return new SearchDataService_Factory(dataServiceProvider, textFormatHelperProvider);
  }

  public static SearchDataService newSearchDataService(
      AiringsRepository dataService, TextFormatHelper textFormatHelper) {
    return new SearchDataService(dataService, textFormatHelper);
  }
}
