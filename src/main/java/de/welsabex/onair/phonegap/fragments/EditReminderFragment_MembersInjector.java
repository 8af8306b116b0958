/*
 * Dagger members injector for EditReminderFragment that fills only the context and user service
 * declared on ConnectionAwareFragment, delegating each assignment to that class's static setters.
 * injectMembers draws one value from each provider per call.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.UserService;

import javax.inject.Provider;

public final class EditReminderFragment_MembersInjector
  implements MembersInjector<EditReminderFragment>
{
  private final Provider<OnAirContext> mOnAirContextProvider;
  private final Provider<UserService> mUserManagerProvider;
  
  public EditReminderFragment_MembersInjector(Provider<OnAirContext> onAirContextProvider, Provider<UserService> userManagerProvider)
  {
    this.mOnAirContextProvider = onAirContextProvider;
    this.mUserManagerProvider = userManagerProvider;
  }
  
  /**
   * Factory equivalent of the constructor, returning the injector as the MembersInjector
   * interface.
   */
  public static MembersInjector<EditReminderFragment> create(Provider<OnAirContext> onAirContextProvider, Provider<UserService> userManagerProvider)
  {
    return new EditReminderFragment_MembersInjector(onAirContextProvider, userManagerProvider);
  }
  
  @Override
  public void injectMembers(EditReminderFragment fragment)
  {
    // Reuses the base class setters, so no separate setters exist for this subclass.
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(fragment, this.mOnAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(fragment, this.mUserManagerProvider.get());
  }
}
