/*
 * Dagger MembersInjector that fills the four @Inject fields of IABWrapper from providers.
 * injectMembers calls get() on each provider at injection time and assigns the results directly to
 * the fields: config, then licence manager, then user service, then context. The static inject
 * methods perform one of those assignments with a value the caller already holds. create is a
 * static factory equal to calling the constructor. Because assignment is direct, the target fields
 * must not be private, and this class must share IABWrapper's package.
 */
package de.welsabex.onair.phonegap.iab;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class IABWrapper_MembersInjector implements MembersInjector<IABWrapper> {
  private final Provider<AppConfig> mAppConfigProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<OnAirContext> mOnAirContextProvider;

  public IABWrapper_MembersInjector(Provider<AppConfig> mAppConfigProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<OnAirContext> mOnAirContextProvider) {
    this.mAppConfigProvider = mAppConfigProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mOnAirContextProvider = mOnAirContextProvider;
  }

  public static MembersInjector<IABWrapper> create(Provider<AppConfig> mAppConfigProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<OnAirContext> mOnAirContextProvider) {
    return new IABWrapper_MembersInjector(
        mAppConfigProvider,
        mLicenceManagerProvider,
        mUserManagerProvider,
        mOnAirContextProvider);
  }

  @Override
  public void injectMembers(IABWrapper instance) {
    // Assignments run in sequence, so a provider whose get() throws leaves that field and every
    // later field unassigned.
    injectMAppConfig(instance, mAppConfigProvider.get());
    injectMLicenceManager(instance, mLicenceManagerProvider.get());
    injectMUserManager(instance, mUserManagerProvider.get());
    injectMOnAirContext(instance, mOnAirContextProvider.get());
  }

  public static void injectMAppConfig(IABWrapper instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }

  public static void injectMLicenceManager(IABWrapper instance,
      LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  public static void injectMUserManager(IABWrapper instance, UserService mUserManager) {
    instance.mUserManager = mUserManager;
  }

  public static void injectMOnAirContext(IABWrapper instance,
      OnAirContext mOnAirContext) {
    instance.mOnAirContext = mOnAirContext;
  }
}
