/*
 * Dagger members injector for SignUpFragment: injectMembers fills the two package-private fields,
 * mUserManager and mAppConfig, from their providers with one get() call each per injected
 * instance. The static inject methods let each field be set on its own.
 */
package de.welsabex.onair.phonegap.usermanagement;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class SignUpFragment_MembersInjector implements MembersInjector<SignUpFragment> {
  private final Provider<UserService> mUserManagerProvider;

  private final Provider<AppConfig> mAppConfigProvider;

  public SignUpFragment_MembersInjector(Provider<UserService> mUserManagerProvider,
      Provider<AppConfig> mAppConfigProvider) {
    this.mUserManagerProvider = mUserManagerProvider;
    this.mAppConfigProvider = mAppConfigProvider;
  }

  public static MembersInjector<SignUpFragment> create(Provider<UserService> mUserManagerProvider,
      Provider<AppConfig> mAppConfigProvider) {
    return new SignUpFragment_MembersInjector(mUserManagerProvider, mAppConfigProvider);
  }

  @Override
  public void injectMembers(SignUpFragment instance) {
    // UserService is set before AppConfig; the fragment reads both only after injection at the top
    // of onCreateView.
    injectMUserManager(instance, mUserManagerProvider.get());
    injectMAppConfig(instance, mAppConfigProvider.get());
  }

  public static void injectMUserManager(SignUpFragment instance, UserService mUserManager) {
    instance.mUserManager = mUserManager;
  }

  public static void injectMAppConfig(SignUpFragment instance, AppConfig mAppConfig) {
    instance.mAppConfig = mAppConfig;
  }
}
