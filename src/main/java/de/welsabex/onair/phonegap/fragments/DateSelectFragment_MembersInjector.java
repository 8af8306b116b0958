/*
 * Dagger members injector that fills DateSelectFragment's three injected fields, context, licence
 * manager and text formatter, from their providers. injectMembers draws one value from each
 * provider per call and assigns it through the matching static setter; the fragment itself calls
 * its application component's inject in onCreateView.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class DateSelectFragment_MembersInjector
  implements MembersInjector<DateSelectFragment>
{
  /**
   * The fields are declared in a different order than the constructor parameters; assignment is by
   * name, so the order has no effect.
   */
  private final Provider<LicenceManager> mLicenceManagerProvider;
  private final Provider<OnAirContext> mOnAirContextProvider;
  private final Provider<TextFormatHelper> mTextFormatHelperProvider;
  
  /**
   * Parameter order is context, licence manager, formatter, and create must pass them in that same
   * order.
   */
  public DateSelectFragment_MembersInjector(Provider<OnAirContext> onAirContextProvider, Provider<LicenceManager> licenceManagerProvider, Provider<TextFormatHelper> textFormatHelperProvider)
  {
    this.mOnAirContextProvider = onAirContextProvider;
    this.mLicenceManagerProvider = licenceManagerProvider;
    this.mTextFormatHelperProvider = textFormatHelperProvider;
  }
  
  public static MembersInjector<DateSelectFragment> create(Provider<OnAirContext> onAirContextProvider, Provider<LicenceManager> licenceManagerProvider, Provider<TextFormatHelper> textFormatHelperProvider)
  {
    return new DateSelectFragment_MembersInjector(onAirContextProvider, licenceManagerProvider, textFormatHelperProvider);
  }
  
  @Override
  public void injectMembers(DateSelectFragment fragment)
  {
    // Each get() is called anew per injection, so whether instances are shared depends on the
    // provider's scope.
    injectMOnAirContext(fragment, this.mOnAirContextProvider.get());
    injectMLicenceManager(fragment, this.mLicenceManagerProvider.get());
    injectMTextFormatHelper(fragment, this.mTextFormatHelperProvider.get());
  }
  
  /**
   * Direct field assignment requires mOnAirContext to stay non-private in DateSelectFragment.
   */
  public static void injectMOnAirContext(DateSelectFragment fragment, OnAirContext onAirContext)
  {
    fragment.mOnAirContext = onAirContext;
  }
  
  /**
   * Requires mLicenceManager to be package-visible, as createDateList reads it after injection.
   */
  public static void injectMLicenceManager(DateSelectFragment fragment, LicenceManager licenceManager)
  {
    fragment.mLicenceManager = licenceManager;
  }
  
  /**
   * Requires mTextFormatHelper to be package-visible for the date titles.
   */
  public static void injectMTextFormatHelper(DateSelectFragment fragment, TextFormatHelper textFormatHelper)
  {
    fragment.mTextFormatHelper = textFormatHelper;
  }
}
