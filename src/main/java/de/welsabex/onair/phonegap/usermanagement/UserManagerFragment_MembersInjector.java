/*
 * Fills the four @Inject fields of UserManagerFragment from providers given at construction, with
 * create as a static equivalent of the constructor. injectMembers calls get on each provider once
 * per call and hands the result to the matching static setter. The setters assign the
 * package-private fields directly, which works only because this class shares the fragment's
 * package.
 */
package de.welsabex.onair.phonegap.usermanagement;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.AiringsRepository;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class UserManagerFragment_MembersInjector implements MembersInjector<UserManagerFragment> {
  private final Provider<UserService> mUserManagerProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<AiringsRepository> mDataserviceProvider;

  private final Provider<OnAirContext> mContextProvider;

  public UserManagerFragment_MembersInjector(
      Provider<UserService> mUserManagerProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<AiringsRepository> mDataserviceProvider,
      Provider<OnAirContext> mContextProvider) {
    this.mUserManagerProvider = mUserManagerProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mDataserviceProvider = mDataserviceProvider;
    this.mContextProvider = mContextProvider;
  }

  public static MembersInjector<UserManagerFragment> create(
      Provider<UserService> mUserManagerProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<AiringsRepository> mDataserviceProvider,
      Provider<OnAirContext> mContextProvider) {
    return new UserManagerFragment_MembersInjector(
        mUserManagerProvider,
        mLicenceManagerProvider,
        mDataserviceProvider,
        mContextProvider);
  }

  @Override
  public void injectMembers(UserManagerFragment instance) {
    // Fields are set in this order: user service, licence manager, data service, context. Each
    // provider is asked again on every injection, so whether fragments share an instance depends
    // on that provider.
    injectMUserManager(instance, mUserManagerProvider.get());
    injectMLicenceManager(instance, mLicenceManagerProvider.get());
    injectMDataservice(instance, mDataserviceProvider.get());
    injectMContext(instance, mContextProvider.get());
  }

  public static void injectMUserManager(UserManagerFragment instance, UserService mUserManager) {
    instance.mUserManager = mUserManager;
  }

  public static void injectMLicenceManager(UserManagerFragment instance,
      LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  public static void injectMDataservice(UserManagerFragment instance,
      AiringsRepository mDataservice) {
    instance.mDataservice = mDataservice;
  }

  public static void injectMContext(UserManagerFragment instance, OnAirContext mContext) {
    instance.mContext = mContext;
  }
}
