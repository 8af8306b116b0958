/*
 * Supplies AiringsRepository instances for Dagger from four providers: the EpgApiV2 REST API, the
 * user service, the text-format helper and the app config. get() and provideInstance resolve every
 * provider on each call and construct a new repository; create only wraps providers in a factory,
 * and newAiringsRepository builds directly from objects that are already resolved.
 */
package de.welsabex.onair.phonegap.daos;

import dagger.internal.Factory;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;

import javax.inject.Provider;

public final class AiringsRepository_Factory implements Factory<AiringsRepository> {
  private final Provider<EpgApiV2> restApiProvider;

  private final Provider<UserService> onAirUserManagerProvider;

  private final Provider<TextFormatHelper> textFormatHelperProvider;

  private final Provider<AppConfig> configProvider;

  public AiringsRepository_Factory(Provider<EpgApiV2> restApiProvider,
      Provider<UserService> onAirUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider, Provider<AppConfig> configProvider) {
    this.restApiProvider = restApiProvider;
    this.onAirUserManagerProvider = onAirUserManagerProvider;
    this.textFormatHelperProvider = textFormatHelperProvider;
    this.configProvider = configProvider;
  }

  @Override
  public AiringsRepository get() {
    return provideInstance(restApiProvider, onAirUserManagerProvider, textFormatHelperProvider, configProvider);
  }

  /**
   * Resolves providers left to right in constructor-argument order; that order must match
   * AiringsRepository's constructor, which takes the API, user service, helper and config in that
   * sequence.
   */
  public static AiringsRepository provideInstance(Provider<EpgApiV2> restApiProvider,
      Provider<UserService> onAirUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider, Provider<AppConfig> configProvider) {
    return new AiringsRepository(restApiProvider.get(), onAirUserManagerProvider.get(), textFormatHelperProvider.get(), configProvider.get());
  }

  /**
   * Only stores the providers; nothing is resolved until get() runs, so a provider that fails
   * surfaces then, not here.
   */
  public static AiringsRepository_Factory create(Provider<EpgApiV2> restApiProvider,
      Provider<UserService> onAirUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider, Provider<AppConfig> configProvider) {
    return new AiringsRepository_Factory(restApiProvider, onAirUserManagerProvider, textFormatHelperProvider, configProvider);
  }

  public static AiringsRepository newAiringsRepository(EpgApiV2 restApi, UserService onAirUserManager,
      TextFormatHelper textFormatHelper, AppConfig config) {
    return new AiringsRepository(restApi, onAirUserManager, textFormatHelper, config);
  }
}
