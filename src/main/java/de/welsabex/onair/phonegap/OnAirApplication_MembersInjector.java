/*
 * Fills the three @Inject fields of OnAirApplication. injectMembers asks each provider for a
 * value, in the order licence manager, context, config, and writes each value straight into its
 * field; this works because the fields are package-private and this class shares their package.
 * The constructor and create only store the providers, so nothing is fetched until injectMembers
 * runs. Whether each get returns a new or a shared object is up to the provider.
 */
package de.welsabex.onair.phonegap;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class OnAirApplication_MembersInjector implements MembersInjector<OnAirApplication> {
  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<AppConfig> mAppConfigProvider;

  public OnAirApplication_MembersInjector(
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<AppConfig> mAppConfigProvider) {
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mAppConfigProvider = mAppConfigProvider;
  }

  public static MembersInjector<OnAirApplication> create(
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<AppConfig> mAppConfigProvider) {
    return new OnAirApplication_MembersInjector(
        mLicenceManagerProvider, mOnAirContextProvider, mAppConfigProvider);
  }

  @Override
  public void injectMembers(OnAirApplication instance) {
    injectMLicenceManager(instance, mLicenceManagerProvider.get());
    injectMOnAirContext(instance, mOnAirContextProvider.get());
    injectMAppConfig(instance, mAppConfigProvider.get());
  }

  /**
   * Each static setter writes one field with no null check, so a caller can set a single field
   * without going through the providers.
   */
  public static void injectMLicenceManager(
      OnAirApplication instance, LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  public static void injectMOnAirContext(OnAirApplication instance, OnAirContext mOnAirContext) {
    instance.mOnAirContext = mOnAirContext;
  }

  public static void injectMAppConfig(OnAirApplication instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }
}
