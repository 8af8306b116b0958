/*
 * Fills the injectable fields of a MainFragment from five Providers passed in through the
 * constructor or through create. injectMembers takes one value from each Provider per call. The
 * two fields of the connection-aware parent are set through
 * ConnectionAwareFragment_MembersInjector, and mLoaderFactory, mLicenceManager and mAppConfig are
 * written directly. Each of the three static inject methods sets one of those own fields from a
 * value the caller already holds, without using any Provider.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class MainFragment_MembersInjector implements MembersInjector<MainFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<LoaderFactory> mLoaderFactoryProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<AppConfig> mAppConfigProvider;

  public MainFragment_MembersInjector(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<AppConfig> mAppConfigProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLoaderFactoryProvider = mLoaderFactoryProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mAppConfigProvider = mAppConfigProvider;
  }

  public static MembersInjector<MainFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<LoaderFactory> mLoaderFactoryProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<AppConfig> mAppConfigProvider) {
    return new MainFragment_MembersInjector(
        mOnAirContextProvider,
        mUserManagerProvider,
        mLoaderFactoryProvider,
        mLicenceManagerProvider,
        mAppConfigProvider);
  }

  @Override
  public void injectMembers(MainFragment instance) {
    // Parent fields are set before the fragment's own, with one get() call on each Provider.
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(
        instance, mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(
        instance, mUserManagerProvider.get());
    // These fields have package visibility in MainFragment, so they are assigned directly from
    // within the same package.
    instance.mLoaderFactory = mLoaderFactoryProvider.get();
    instance.mLicenceManager = mLicenceManagerProvider.get();
    instance.mAppConfig = mAppConfigProvider.get();
  }

  public static void injectMLoaderFactory(MainFragment instance, LoaderFactory mLoaderFactory) {
    instance.mLoaderFactory = mLoaderFactory;
  }

  public static void injectMLicenceManager(
      MainFragment instance, LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  public static void injectMAppConfig(MainFragment instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }
}
