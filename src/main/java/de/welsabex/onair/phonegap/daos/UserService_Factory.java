/*
 * Dagger factory that builds UserService from four providers. get and provideInstance create a new
 * instance on every call, taking the context, user service and data source from their providers at
 * that moment. The repository provider is not called at construction; it is wrapped so the
 * repository is fetched only when the service first asks for it. create builds the factory from
 * providers, while newUserService skips providers and takes ready objects.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserService_Factory implements Factory<UserService> {
  private final Provider<Context> contextProvider;

  private final Provider<FirebaseUserService> firebaseUserServiceProvider;

  /**
   * Supplies the AiringsRepository, which is passed on as a Lazy rather than resolved when the
   * service is constructed.
   */
  private final Provider<AiringsRepository> dataServiceProvider;

  private final Provider<FirebaseDataSource> dataSourceProvider;

  public UserService_Factory(
      Provider<Context> contextProvider,
      Provider<FirebaseUserService> firebaseUserServiceProvider,
      Provider<AiringsRepository> dataServiceProvider,
      Provider<FirebaseDataSource> dataSourceProvider) {
    this.contextProvider = contextProvider;
    this.firebaseUserServiceProvider = firebaseUserServiceProvider;
    this.dataServiceProvider = dataServiceProvider;
    this.dataSourceProvider = dataSourceProvider;
  }

  @Override
  public UserService get() {
    return provideInstance(
        contextProvider, firebaseUserServiceProvider, dataServiceProvider, dataSourceProvider);
  }

  public static UserService provideInstance(
      Provider<Context> contextProvider,
      Provider<FirebaseUserService> firebaseUserServiceProvider,
      Provider<AiringsRepository> dataServiceProvider,
      Provider<FirebaseDataSource> dataSourceProvider) {
    return new UserService(
        contextProvider.get(),
        firebaseUserServiceProvider.get(),
        DoubleCheck.lazy(dataServiceProvider),
        dataSourceProvider.get());
  }

  public static UserService_Factory create(
      Provider<Context> contextProvider,
      Provider<FirebaseUserService> firebaseUserServiceProvider,
      Provider<AiringsRepository> dataServiceProvider,
      Provider<FirebaseDataSource> dataSourceProvider) {
    return new UserService_Factory(
        contextProvider, firebaseUserServiceProvider, dataServiceProvider, dataSourceProvider);
  }

  public static UserService newUserService(
      Context context,
      FirebaseUserService firebaseUserService,
      Lazy<AiringsRepository> airingsRepositoryLazy,
      FirebaseDataSource dataSource) {
    return new UserService(context, firebaseUserService, airingsRepositoryLazy, dataSource);
  }
}
