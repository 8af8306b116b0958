/*
 * Builds AiringDetailDataService instances from a repository provider and a user-service provider;
 * because it implements Dagger's Factory, it can serve as a Provider itself. Each get() resolves
 * both providers and constructs a new service, so whether the dependencies are shared depends on
 * the providers passed in.
 */
package de.welsabex.onair.phonegap.daos;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AiringDetailDataService_Factory implements Factory<AiringDetailDataService> {
  private final Provider<AiringsRepository> airingsRepositoryProvider;

  private final Provider<UserService> userManagerProvider;

  public AiringDetailDataService_Factory(Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<UserService> userManagerProvider) {
    this.airingsRepositoryProvider = airingsRepositoryProvider;
    this.userManagerProvider = userManagerProvider;
  }

  @Override
  public AiringDetailDataService get() {
    return provideInstance(airingsRepositoryProvider, userManagerProvider);
  }

  /**
   * Shared by get(); on each call it resolves the repository provider first, then the user-service
   * provider.
   */
  public static AiringDetailDataService provideInstance(
      Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<UserService> userManagerProvider) {
    return new AiringDetailDataService(airingsRepositoryProvider.get(), userManagerProvider.get());
  }

  public static AiringDetailDataService_Factory create(
      Provider<AiringsRepository> airingsRepositoryProvider,
      Provider<UserService> userManagerProvider) {
    return new AiringDetailDataService_Factory(airingsRepositoryProvider, userManagerProvider);
  }

  /**
   * Bypasses providers and builds the service from dependencies that are already resolved.
   */
  public static AiringDetailDataService newAiringDetailDataService(AiringsRepository airingsRepository,
      UserService userManager) {
    return new AiringDetailDataService(airingsRepository, userManager);
  }
}
