/*
 * Sets the dependencies of a BaseMainActivity from eight providers, which are held by the
 * constructor (or the static create factory). injectMembers takes a value from each provider. It
 * passes five of them to OnAirActivity_MembersInjector for fields declared on the superclass and
 * sets the remaining three through the static injectors below. UserService and AiringsRepository
 * are wrapped in DoubleCheck.lazy, so those two are not built at injection time. injectMembers has
 * to run before the activity reads any of these fields, because they stay unset until then.
 */
package de.welsabex.onair.phonegap.activities;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.daos.AiringsRepository;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.iab.LicenceManager;

import io.welsabex.framework.dialog.RatingDialog;
import io.welsabex.framework.dialog.RatingService;

import javax.inject.Provider;

public final class BaseMainActivity_MembersInjector implements MembersInjector<BaseMainActivity> {
  /**
   * Each provider is read only inside injectMembers. The two passed to DoubleCheck.lazy are not
   * called until the activity first asks its Lazy for a value.
   */
  private final Provider<AppConfig> mAppConfigProvider;

  private final Provider<OnAirContext> mOnAirContextProvider;

  private final Provider<LicenceManager> mLicenceManagerProvider;

  private final Provider<UserService> mUserManagerProvider;

  private final Provider<TextFormatHelper> textFormatHelperProvider;

  private final Provider<AiringsRepository> mOnAirRestApiProvider;

  private final Provider<RatingService> mRatingServiceProvider;

  private final Provider<RatingDialog.Builder> mRatingDialogBuilderProvider;

  public BaseMainActivity_MembersInjector(
      Provider<AppConfig> mAppConfigProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider,
      Provider<AiringsRepository> mOnAirRestApiProvider,
      Provider<RatingService> mRatingServiceProvider,
      Provider<RatingDialog.Builder> mRatingDialogBuilderProvider) {
    this.mAppConfigProvider = mAppConfigProvider;
    this.mOnAirContextProvider = mOnAirContextProvider;
    this.mLicenceManagerProvider = mLicenceManagerProvider;
    this.mUserManagerProvider = mUserManagerProvider;
    this.textFormatHelperProvider = textFormatHelperProvider;
    this.mOnAirRestApiProvider = mOnAirRestApiProvider;
    this.mRatingServiceProvider = mRatingServiceProvider;
    this.mRatingDialogBuilderProvider = mRatingDialogBuilderProvider;
  }

  /**
   * Static factory that builds the same injector as the constructor, taking the providers in the
   * same order.
   */
  public static MembersInjector<BaseMainActivity> create(
      Provider<AppConfig> mAppConfigProvider,
      Provider<OnAirContext> mOnAirContextProvider,
      Provider<LicenceManager> mLicenceManagerProvider,
      Provider<UserService> mUserManagerProvider,
      Provider<TextFormatHelper> textFormatHelperProvider,
      Provider<AiringsRepository> mOnAirRestApiProvider,
      Provider<RatingService> mRatingServiceProvider,
      Provider<RatingDialog.Builder> mRatingDialogBuilderProvider) {
    return new BaseMainActivity_MembersInjector(
        mAppConfigProvider,
        mOnAirContextProvider,
        mLicenceManagerProvider,
        mUserManagerProvider,
        textFormatHelperProvider,
        mOnAirRestApiProvider,
        mRatingServiceProvider,
        mRatingDialogBuilderProvider);
  }

  @Override
  public void injectMembers(BaseMainActivity instance) {
    // Each get() here resolves its dependency at once, during injection, so a failure in a
    // provider surfaces at this point rather than at first use.
    OnAirActivity_MembersInjector.injectMAppConfig(instance, mAppConfigProvider.get());
    OnAirActivity_MembersInjector.injectMOnAirContext(instance, mOnAirContextProvider.get());
    OnAirActivity_MembersInjector.injectMLicenceManager(instance, mLicenceManagerProvider.get());
    // DoubleCheck.lazy defers the provider call to the first Lazy.get() and returns that same
    // instance on later calls. A new Lazy is made on each injectMembers call, so two activities
    // share an instance only if the provider itself does.
    OnAirActivity_MembersInjector.injectMUserManager(instance, DoubleCheck.lazy(mUserManagerProvider));
    OnAirActivity_MembersInjector.injectTextFormatHelper(instance, textFormatHelperProvider.get());
    injectMOnAirRestApi(instance, DoubleCheck.lazy(mOnAirRestApiProvider));
    injectMRatingService(instance, mRatingServiceProvider.get());
    injectMRatingDialogBuilder(instance, mRatingDialogBuilderProvider.get());
  }

  /**
   * These static setters assign straight to the activity's fields, so those fields must stay
   * visible from this package.
   */
  public static void injectMOnAirRestApi(BaseMainActivity instance,
      Lazy<AiringsRepository> mOnAirRestApi) {
    instance.mOnAirRestApi = mOnAirRestApi;
  }

  public static void injectMRatingService(BaseMainActivity instance,
      RatingService mRatingService) {
    instance.mRatingService = mRatingService;
  }

  public static void injectMRatingDialogBuilder(BaseMainActivity instance,
      RatingDialog.Builder mRatingDialogBuilder) {
    instance.mRatingDialogBuilder = mRatingDialogBuilder;
  }
}
