/*
 * Dagger members injector for ResetPasswordFragment: injectMembers fetches a UserService from the
 * provider and writes it into the fragment's package-private mUserService field.
 */
package de.welsabex.onair.phonegap.usermanagement;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class ResetPasswordFragment_MembersInjector
    implements MembersInjector<ResetPasswordFragment> {
  private final Provider<UserService> mUserServiceProvider;

  public ResetPasswordFragment_MembersInjector(Provider<UserService> mUserServiceProvider) {
    this.mUserServiceProvider = mUserServiceProvider;
  }

  public static MembersInjector<ResetPasswordFragment> create(
      Provider<UserService> mUserServiceProvider) {
    return new ResetPasswordFragment_MembersInjector(mUserServiceProvider);
  }

  @Override
  public void injectMembers(ResetPasswordFragment instance) {
    // get() is called once per injected fragment, so whether fragments share one service is up to
    // the provider.
    injectMUserService(instance, mUserServiceProvider.get());
  }

  public static void injectMUserService(
      ResetPasswordFragment instance, UserService mUserService) {
    instance.mUserService = mUserService;
  }
}
