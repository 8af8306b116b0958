/*
 * Dagger members injector for the messaging service. It holds a provider of UserService. On
 * injectMembers it takes one instance from the provider and writes it into the service's
 * package-visible mUserService field through the static injectMUserService helper.
 */
package de.welsabex.onair.phonegap;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class OnAirFirebaseMessagingService_MembersInjector implements MembersInjector<OnAirFirebaseMessagingService> {
  private final Provider<UserService> mUserServiceProvider;

  public OnAirFirebaseMessagingService_MembersInjector(Provider<UserService> mUserServiceProvider) {
    this.mUserServiceProvider = mUserServiceProvider;
  }

  public static MembersInjector<OnAirFirebaseMessagingService> create(
      Provider<UserService> mUserServiceProvider) {
    return new OnAirFirebaseMessagingService_MembersInjector(mUserServiceProvider);
  }

  @Override
  public void injectMembers(OnAirFirebaseMessagingService instance) {
    // get() is called on every injection, so whether instances are shared depends on the
    // provider's scope.
    injectMUserService(instance, mUserServiceProvider.get());
  }

  public static void injectMUserService(
      OnAirFirebaseMessagingService instance, UserService mUserService) {
    instance.mUserService = mUserService;
  }
}
