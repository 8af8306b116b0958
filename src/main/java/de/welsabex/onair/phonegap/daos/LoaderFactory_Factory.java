/*
 * Dagger Factory for LoaderFactory. It keeps one Provider for each of the three services
 * LoaderFactory needs and resolves them only when an instance is built. get and provideInstance
 * pull fresh values from all three providers on every call. create wraps providers in a factory,
 * while newLoaderFactory skips providers and takes services that are already resolved.
 */
package de.welsabex.onair.phonegap.daos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoaderFactory_Factory implements Factory<LoaderFactory> {
  private final Provider<AiringsRepository> airingsRepositoryProvider;

  private final Provider<AiringDetailDataService> detailDataServiceProvider;

  private final Provider<SearchDataService> searchDataServiceProvider;

  public LoaderFactory_Factory(
      Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<AiringDetailDataService> detailDataServiceProvider,
      Provider<SearchDataService> searchDataServiceProvider) {
    this.airingsRepositoryProvider = airingsRepositoryProvider;
    this.detailDataServiceProvider = detailDataServiceProvider;
    this.searchDataServiceProvider = searchDataServiceProvider;
  }

  @Override
  public LoaderFactory get() {
    // Delegates to the static builder so both paths construct LoaderFactory the same way.
    return provideInstance(
        airingsRepositoryProvider, detailDataServiceProvider, searchDataServiceProvider);
  }

  /**
   * Each provider's get() is called once per build, in constructor argument order.
   */
  public static LoaderFactory provideInstance(
      Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<AiringDetailDataService> detailDataServiceProvider,
      Provider<SearchDataService> searchDataServiceProvider) {
    return new LoaderFactory(
        airingsRepositoryProvider.get(),
        detailDataServiceProvider.get(),
        searchDataServiceProvider.get());
  }

  /**
   * Builds only the factory; no provider is called until get().
   */
  public static LoaderFactory_Factory create(
      Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<AiringDetailDataService> detailDataServiceProvider,
      Provider<SearchDataService> searchDataServiceProvider) {
    return new LoaderFactory_Factory(
        airingsRepositoryProvider, detailDataServiceProvider, searchDataServiceProvider);
  }

  /**
   * Takes resolved services directly, so no Provider is involved.
   */
  public static LoaderFactory newLoaderFactory(
      AiringsRepository airingsRepository,
      AiringDetailDataService detailDataService,
      SearchDataService searchDataService) {
    return new LoaderFactory(airingsRepository, detailDataService, searchDataService);
  }
}
