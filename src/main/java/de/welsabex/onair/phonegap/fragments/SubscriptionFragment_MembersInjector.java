/*
 * Fills the three @Inject fields of SubscriptionFragment from Providers. It is built with one
 * Provider per field. injectMembers calls get() on each one in field order and writes the result
 * straight into the matching field; those direct writes need the fields to be non-private. The
 * static inject methods set a single field without a provider, and create builds the same object
 * as the constructor.
 */
package de.welsabex.onair.phonegap.fragments;

import dagger.MembersInjector;

import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import javax.inject.Provider;

public final class SubscriptionFragment_MembersInjector implements MembersInjector<SubscriptionFragment> {
  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<TextFormatHelper> mTextFormatHelperProvider;

  public SubscriptionFragment_MembersInjector(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mTextFormatHelperProvider = mTextFormatHelperProvider;
  }

  public static MembersInjector<SubscriptionFragment> create(
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<TextFormatHelper> mTextFormatHelperProvider) {
    return new SubscriptionFragment_MembersInjector(
        mOnAirContextProvider, mLicenceManagerProvider, mTextFormatHelperProvider);
  }

  @Override
  public void injectMembers(SubscriptionFragment instance) {
    // get() runs on each injection, so whether fragments share an instance depends on the
    // provider's scope.
    injectMOnAirContext(instance, mOnAirContextProvider.get());
    injectMLicenceManager(instance, mLicenceManagerProvider.get());
    injectMTextFormatHelper(instance, mTextFormatHelperProvider.get());
  }

  public static void injectMOnAirContext(
      SubscriptionFragment instance, OnAirContext mOnAirContext) {
    instance.mOnAirContext = mOnAirContext;
  }

  public static void injectMLicenceManager(
      SubscriptionFragment instance, LicenceManager mLicenceManager) {
    instance.mLicenceManager = mLicenceManager;
  }

  public static void injectMTextFormatHelper(
      SubscriptionFragment instance, TextFormatHelper mTextFormatHelper) {
    instance.mTextFormatHelper = mTextFormatHelper;
  }
}
