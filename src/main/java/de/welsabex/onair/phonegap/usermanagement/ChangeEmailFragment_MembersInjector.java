/*
 * Dagger members injector for ChangeEmailFragment: injectMembers takes a UserService from the
 * provider and stores it in the fragment's package-private field.
 */
package de.welsabex.onair.phonegap.usermanagement;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class ChangeEmailFragment_MembersInjector
    implements MembersInjector<ChangeEmailFragment> {
  private final Provider<UserService> mUserServiceProvider;

  public ChangeEmailFragment_MembersInjector(Provider<UserService> mUserServiceProvider) {
    this.mUserServiceProvider = mUserServiceProvider;
  }

  public static MembersInjector<ChangeEmailFragment> create(
      Provider<UserService> mUserServiceProvider) {
    return new ChangeEmailFragment_MembersInjector(mUserServiceProvider);
  }

  @Override
  public void injectMembers(ChangeEmailFragment instance) {
    // A fresh get() call is made for each injected instance, so whether instances share one
    // service is up to the provider.
    injectMUserService(instance, mUserServiceProvider.get());
  }

  public static void injectMUserService(ChangeEmailFragment instance, UserService mUserService) {
    instance.mUserService = mUserService;
  }
}
