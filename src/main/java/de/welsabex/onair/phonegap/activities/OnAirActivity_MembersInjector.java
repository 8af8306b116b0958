/*
 * Dagger members injector for OnAirActivity. It keeps one provider for each injected field, and
 * injectMembers assigns each field of the given activity from its provider. Four fields receive an
 * instance right away. The UserService provider is wrapped in DoubleCheck.lazy, so the service is
 * only created on the first get and then cached. The public static inject methods set one field
 * each and can be used on their own.
 */
package de.welsabex.onair.phonegap.activities;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class OnAirActivity_MembersInjector implements MembersInjector<OnAirActivity> {
  private final Provider<AppConfig> mAppConfigProvider;

  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<TextFormatHelper> textFormatHelperProvider;

  public OnAirActivity_MembersInjector(
      Provider<AppConfig> mAppConfigProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider) {
    this.mAppConfigProvider = mAppConfigProvider;
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.textFormatHelperProvider = textFormatHelperProvider;
  }

  /**
   * Factory equal to calling the constructor; the providers are stored, not called, until
   * injectMembers runs.
   */
  public static MembersInjector<OnAirActivity> create(
      Provider<AppConfig> mAppConfigProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider) {
    return new OnAirActivity_MembersInjector(
        mAppConfigProvider,
        mOnAirContextProvider,
        mLicenceManagerProvider,
        mUserManagerProvider,
        textFormatHelperProvider);
  }

  @Override
  public void injectMembers(OnAirActivity instance) {
    // Each call to injectMembers asks the providers again, so what the fields receive depends on
    // each provider's own scoping.
    injectMAppConfig(instance, mAppConfigProvider.get());
    injectMOnAirContext(instance, mOnAirContextProvider.get());
    injectMLicenceManager(instance, mLicenceManagerProvider.get());
    // DoubleCheck.lazy defers building UserService until getUserManager first calls get, then
    // returns the same instance on every later call.
    injectMUserManager(instance, DoubleCheck.lazy(mUserManagerProvider));
    injectTextFormatHelper(instance, textFormatHelperProvider.get());
  }

  public static void injectMAppConfig(OnAirActivity instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }

  public static void injectMOnAirContext(OnAirActivity instance, OnAirContext mOnAirContext) {
    instance.mOnAirContext = mOnAirContext;
  }

  public static void injectMLicenceManager(OnAirActivity instance, LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  /**
   * Written straight into the package-visible field, which is why the injector lives in the same
   * package as OnAirActivity.
   */
  public static void injectMUserManager(OnAirActivity instance, Lazy<UserService> mUserManager) {
    instance.mUserManager = mUserManager;
  }

  public static void injectTextFormatHelper(OnAirActivity instance,
      TextFormatHelper textFormatHelper) {
    instance.textFormatHelper = textFormatHelper;
  }
}
