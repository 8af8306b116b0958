/*
 * Dagger members injector that fills ConnectionAwareFragment's two injected fields from providers;
 * injectMembers takes a fresh value from each provider per call and writes it through the static
 * setters, which subclass injectors call directly as well.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class ConnectionAwareFragment_MembersInjector
  implements MembersInjector<ConnectionAwareFragment>
{
  private final Provider<OnAirContext> mOnAirContextProvider;
  private final Provider<UserService> mUserManagerProvider;
  
  public ConnectionAwareFragment_MembersInjector(Provider<OnAirContext> onAirContextProvider, Provider<UserService> userManagerProvider)
  {
    this.mOnAirContextProvider = onAirContextProvider;
    this.mUserManagerProvider = userManagerProvider;
  }
  
  /**
   * Factory equivalent of the constructor, returning the injector as the MembersInjector
   * interface.
   */
  public static MembersInjector<ConnectionAwareFragment> create(Provider<OnAirContext> onAirContextProvider, Provider<UserService> userManagerProvider)
  {
    return new ConnectionAwareFragment_MembersInjector(onAirContextProvider, userManagerProvider);
  }
  
  @Override
  public void injectMembers(ConnectionAwareFragment fragment)
  {
    injectMOnAirContext(fragment, this.mOnAirContextProvider.get());
    injectMUserManager(fragment, this.mUserManagerProvider.get());
  }
  
  /**
   * Writes the field directly, so mOnAirContext must stay visible within this package.
   */
  public static void injectMOnAirContext(ConnectionAwareFragment fragment, OnAirContext onAirContext)
  {
    fragment.mOnAirContext = onAirContext;
  }
  
  /**
   * Likewise needs mUserManager to be at least package-visible.
   */
  public static void injectMUserManager(ConnectionAwareFragment fragment, UserService userManager)
  {
    fragment.mUserManager = userManager;
  }
}
