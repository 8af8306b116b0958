/*
 * Builds and holds the app's object graph and hands its objects to Android components. The private
 * constructor runs initialize once, which creates cached providers for shared services: context,
 * licence manager, configuration, settings, HTTP and Retrofit plumbing, Firebase, and the EPG,
 * account, help-center and chat-bot APIs. Each provider is linked to the providers it needs. The
 * inject overloads pass these objects to activities, fragments, a view, a messaging service and
 * the application through per-class member injectors, setting base-class fields first. Loader
 * factories and data services are built fresh on each injection from the cached objects, and
 * Builder must supply an AppModule before anything is created.
 */
package de.welsabex.onair.phonegap;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.GsonBuilder;

import dagger.internal.DelegateFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.activities.BaseMainActivity;
import de.welsabex.onair.phonegap.activities.BaseMainActivity_MembersInjector;
import de.welsabex.onair.phonegap.activities.EditStationsActivity;
import de.welsabex.onair.phonegap.activities.EditStationsActivity_MembersInjector;
import de.welsabex.onair.phonegap.activities.OnAirActivity;
import de.welsabex.onair.phonegap.activities.OnAirActivity_MembersInjector;
import de.welsabex.onair.phonegap.activities.StartUpActivity;
import de.welsabex.onair.phonegap.activities.StartUpActivity_MembersInjector;
import de.welsabex.onair.phonegap.controls.AiringSearchView;
import de.welsabex.onair.phonegap.controls.AiringSearchView_MembersInjector;
import de.welsabex.onair.phonegap.daos.AccountApi;
import de.welsabex.onair.phonegap.daos.AiringDetailDataService;
import de.welsabex.onair.phonegap.daos.AiringsRepository;
import de.welsabex.onair.phonegap.daos.AiringsRepository_Factory;
import de.welsabex.onair.phonegap.daos.EpgApiV2;
import de.welsabex.onair.phonegap.daos.FirebaseDataSource;
import de.welsabex.onair.phonegap.daos.FirebaseDataSource_Factory;
import de.welsabex.onair.phonegap.daos.FirebaseUserService;
import de.welsabex.onair.phonegap.daos.FirebaseUserService_Factory;
import de.welsabex.onair.phonegap.daos.LoaderFactory;
import de.welsabex.onair.phonegap.daos.SearchDataService;
import de.welsabex.onair.phonegap.daos.UserService;
import de.welsabex.onair.phonegap.daos.UserService_Factory;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotApi;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotDataService;
import de.welsabex.onair.phonegap.daos.chatbot.ChatBotDataService_Factory;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment;
import de.welsabex.onair.phonegap.fragments.AiringDetailsFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.CategoriesFragment;
import de.welsabex.onair.phonegap.fragments.CategoriesFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.ChatBotFragment;
import de.welsabex.onair.phonegap.fragments.ChatBotFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.ConnectionAwareFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.DateSelectFragment;
import de.welsabex.onair.phonegap.fragments.DateSelectFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.EditReminderFragment;
import de.welsabex.onair.phonegap.fragments.GridFragment;
import de.welsabex.onair.phonegap.fragments.GridFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.MainFragment;
import de.welsabex.onair.phonegap.fragments.MainFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.RunningAiringsFragment;
import de.welsabex.onair.phonegap.fragments.RunningAiringsFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.SearchFragment;
import de.welsabex.onair.phonegap.fragments.SearchFragment_MembersInjector;
import de.welsabex.onair.phonegap.fragments.SelectStationsFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFaqFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFragment;
import de.welsabex.onair.phonegap.fragments.SubscriptionFragment_MembersInjector;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper;
import de.welsabex.onair.phonegap.helpers.TextFormatHelper_Factory;
import de.welsabex.onair.phonegap.iab.IABWrapper;
import de.welsabex.onair.phonegap.iab.IABWrapper_MembersInjector;
import de.welsabex.onair.phonegap.iab.LicenceManager;
import de.welsabex.onair.phonegap.usermanagement.ChangeEmailFragment;
import de.welsabex.onair.phonegap.usermanagement.ChangeEmailFragment_MembersInjector;
import de.welsabex.onair.phonegap.usermanagement.ResetPasswordFragment;
import de.welsabex.onair.phonegap.usermanagement.ResetPasswordFragment_MembersInjector;
import de.welsabex.onair.phonegap.usermanagement.SignUpFragment;
import de.welsabex.onair.phonegap.usermanagement.SignUpFragment_MembersInjector;
import de.welsabex.onair.phonegap.usermanagement.UserManagerFragment;
import de.welsabex.onair.phonegap.usermanagement.UserManagerFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ArticlesFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.ArticlesFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.HelpCenterActivity;
import de.welsabex.onair.phonegap.zendeskhelpcenter.HelpCenterActivity_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.NewTicketFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.NewTicketFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.SectionsFragment;
import de.welsabex.onair.phonegap.zendeskhelpcenter.SectionsFragment_MembersInjector;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterDataService;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.HelpCenterLoaderFactory;
import de.welsabex.onair.phonegap.zendeskhelpcenter.dao.ZendeskApi;

import io.welsabex.framework.dialog.RatingDialog;
import io.welsabex.framework.dialog.RatingService;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Implements AppComponent by keeping one provider per shared dependency. Every field is assigned
 * during construction inside initialize and is afterwards only read by the helper getters and the
 * private injectors.
 */
public final class DaggerAppComponent implements AppComponent {
  /**
   * The application context comes from AppModule. It is the root input for the licence manager,
   * settings, HTTP client, text formatter, account API, rating service, UserService and
   * help-center data service, so it is created before all of them.
   */
  private Provider<Context> provideApplicationProvider;

  private Provider<LicenceManager> provideLicenceManagerProvider;

  /**
   * AppConfig is built from the remote-config provider. The EPG, Zendesk, rating and rating-dialog
   * providers read it, and it is also injected into many screens.
   */
  private Provider<AppConfig> appConfigProvider;

  private Provider<SettingsManager> settingsManagerProvider;

  private Provider<OnAirContext> onAirContextProvider;

  /**
   * Assigned inline inside the expression that builds the FirebaseUserService provider, so it is
   * set once initialize returns even though no standalone statement assigns it.
   */
  private Provider<FirebaseAuth> provideFirebaseAuthProvider;

  private Provider<FirebaseUserService> firebaseUserServiceProvider;

  /**
   * The HTTP client feeds both the Retrofit builder and the account API. Because it is cached,
   * they all share one client instance.
   */
  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<GsonBuilder> provideGsonBuilderProvider;

  private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

  private Provider<EpgApiV2> provideEpgApiV2Provider;

  /**
   * First holds a DelegateFactory placeholder so AiringsRepository can receive it before
   * UserService exists. Later in initialize it is reassigned to the real cached provider.
   */
  private Provider<UserService> userServiceProvider;

  private Provider<TextFormatHelper> textFormatHelperProvider;

  private Provider<AiringsRepository> airingsRepositoryProvider;

  private Provider<RatingService> provideRatingServiceProvider;

  private Provider<RatingDialog.Builder> provideRatingDialogBuilderProvider;

  /**
   * This one executor is shared by the account, Zendesk and chat-bot API providers.
   */
  private Provider<ExecutorService> provideDefaultHttpExecutorProvider;

  private Provider<AccountApi> provideAccountApiProvider;

  private Provider<FirebaseDatabase> provideFirebaseDatabaseProvider;

  private Provider<FirebaseDataSource> firebaseDataSourceProvider;

  private Provider<ZendeskApi> provideZendeskApiProvider;

  /**
   * Set inline while being passed to AppConfig_Factory, which is why it is non-null even though it
   * is declared after fields that are assigned earlier.
   */
  private Provider<FirebaseRemoteConfig> provideFirebaseRemoteConfigProvider;

  private Provider<ChatBotApi> provideChatBotApiProvider;

  private Provider<ChatBotDataService> chatBotDataServiceProvider;

  /**
   * Reached only from Builder.build, which guarantees that both appModule and apiModule are
   * non-null before initialize reads them.
   */
  private DaggerAppComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The suppression covers the unchecked cast of userServiceProvider to DelegateFactory further
   * down.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));
    // The licence manager depends on the application provider, which is why the context provider
    // is set up first.
    this.provideLicenceManagerProvider =
        DoubleCheck.provider(
            AppModule_ProvideLicenceManagerFactory.create(
                builder.appModule, provideApplicationProvider));
    // The remote-config provider is created and stored in its field within the same expression
    // that hands it to AppConfig_Factory. Anyone later reading provideFirebaseRemoteConfigProvider
    // therefore gets the instance AppConfig was built from.
    this.appConfigProvider =
        DoubleCheck.provider(
            AppConfig_Factory.create(this.provideFirebaseRemoteConfigProvider = DoubleCheck.provider(AppModule_ProvideFirebaseRemoteConfigFactory.create(builder.appModule))));
    this.settingsManagerProvider =
        DoubleCheck.provider(SettingsManager_Factory.create(provideApplicationProvider));
    // OnAirContext depends only on SettingsManager, which in turn depends only on the context, so
    // the three resolve as one shared chain.
    this.onAirContextProvider =
        DoubleCheck.provider(OnAirContext_Factory.create(settingsManagerProvider));
    // Same inline pattern: the FirebaseAuth provider is stored while being handed to
    // FirebaseUserService. That user service is later reused by the data source, UserService and
    // the chat-bot data service.
    this.firebaseUserServiceProvider =
        DoubleCheck.provider(
            FirebaseUserService_Factory.create(
                this.provideFirebaseAuthProvider = DoubleCheck.provider(AppModule_ProvideFirebaseAuthFactory.create(builder.appModule))));
    this.provideHttpClientProvider =
        DoubleCheck.provider(
            ApiModule_ProvideHttpClientFactory.create(
                builder.apiModule, provideApplicationProvider));
    this.provideGsonBuilderProvider =
        DoubleCheck.provider(AppModule_ProvideGsonBuilderFactory.create(builder.appModule));
    // The Retrofit builder combines the shared HTTP client and Gson builder. The EPG, Zendesk and
    // chat-bot APIs are each derived from this one builder.
    this.provideRetrofitBuilderProvider =
        DoubleCheck.provider(
            ApiModule_ProvideRetrofitBuilderFactory.create(
                builder.apiModule, provideHttpClientProvider, provideGsonBuilderProvider));
    // The EPG API also takes AppConfig, so appConfigProvider has to be assigned before this
    // statement.
    this.provideEpgApiV2Provider =
        DoubleCheck.provider(
            ApiModule_ProvideEpgApiV2Factory.create(
                builder.apiModule, provideRetrofitBuilderProvider, appConfigProvider));
    // UserService and AiringsRepository depend on each other: the repository needs UserService,
    // and UserService needs the repository. A DelegateFactory placeholder is stored first so the
    // repository's factory can capture a non-null provider now. Calling get() on the placeholder
    // before setDelegatedProvider runs would throw an IllegalStateException. That cannot happen
    // here, because no object is requested during initialize.
    this.userServiceProvider = new DelegateFactory<>();
    this.textFormatHelperProvider =
        DoubleCheck.provider(TextFormatHelper_Factory.create(provideApplicationProvider));
    // The repository receives the placeholder rather than the final provider. Once the delegate is
    // set below, its get() forwards to the cached UserService, so the repository and every
    // injected screen see the same UserService instance.
    this.airingsRepositoryProvider =
        DoubleCheck.provider(
            AiringsRepository_Factory.create(
                provideEpgApiV2Provider,
                userServiceProvider,
                textFormatHelperProvider,
                appConfigProvider));
    // The Firebase database provider is only needed by the data source below, so it is created
    // just before it.
    this.provideFirebaseDatabaseProvider =
        DoubleCheck.provider(AppModule_ProvideFirebaseDatabaseFactory.create(builder.appModule));
    this.provideDefaultHttpExecutorProvider =
        DoubleCheck.provider(ApiModule_ProvideDefaultHttpExecutorFactory.create(builder.apiModule));
    // The account API is assembled from the context, HTTP client, Gson builder and executor
    // directly, not from the shared Retrofit builder.
    this.provideAccountApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideAccountApiFactory.create(
                builder.apiModule,
                provideApplicationProvider,
                provideHttpClientProvider,
                provideGsonBuilderProvider,
                provideDefaultHttpExecutorProvider));
    // The Firebase data source combines the database, the account API and the Firebase user
    // service. It must exist before the UserService factory that takes it as an argument.
    this.firebaseDataSourceProvider =
        DoubleCheck.provider(
            FirebaseDataSource_Factory.create(
                provideFirebaseDatabaseProvider,
                provideAccountApiProvider,
                firebaseUserServiceProvider));
    // Break the cycle between UserService and AiringsRepository through the delegate
    ((DelegateFactory<UserService>) userServiceProvider)
        .setDelegatedProvider(
            this.userServiceProvider =
                DoubleCheck.provider(
                    UserService_Factory.create(
                        provideApplicationProvider,
                        firebaseUserServiceProvider,
                        airingsRepositoryProvider,
                        firebaseDataSourceProvider)));
    // After the preceding statement, userServiceProvider holds the real cached provider, while the
    // repository keeps the placeholder that now forwards to it. The cast works because Java
    // evaluates the call's receiver before its argument, so the cast still sees the
    // DelegateFactory before the field is overwritten.
    this.provideRatingServiceProvider =
        DoubleCheck.provider(
            AppModule_ProvideRatingServiceFactory.create(
                builder.appModule, provideApplicationProvider, appConfigProvider));
    // The rating dialog builder needs only AppConfig; the rating service above also needs the
    // context.
    this.provideRatingDialogBuilderProvider =
        DoubleCheck.provider(
            AppModule_ProvideRatingDialogBuilderFactory.create(builder.appModule, appConfigProvider));
    // The Zendesk API shares the Retrofit builder and executor with the chat-bot API and
    // additionally reads AppConfig.
    this.provideZendeskApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideZendeskApiFactory.create(
                builder.apiModule,
                provideRetrofitBuilderProvider,
                provideDefaultHttpExecutorProvider,
                appConfigProvider));
    this.provideChatBotApiProvider =
        DoubleCheck.provider(
            ApiModule_ProvideChatBotApiFactory.create(
                builder.apiModule,
                provideRetrofitBuilderProvider,
                provideDefaultHttpExecutorProvider));
    // Pairs the chat-bot API with the Firebase user service. It is created last because no other
    // provider here takes it as an input.
    this.chatBotDataServiceProvider = DoubleCheck.provider(ChatBotDataService_Factory.create(provideChatBotApiProvider, firebaseUserServiceProvider));
  }

  /**
   * Not cached: each call builds a new AiringDetailDataService around the shared repository and
   * UserService. Since it runs only after initialize, userServiceProvider here is the real
   * provider.
   */
  private AiringDetailDataService getAiringDetailDataService() {
    return new AiringDetailDataService(airingsRepositoryProvider.get(), userServiceProvider.get());
  }

  /**
   * Also not cached. A new SearchDataService is built on each call, used both inside LoaderFactory
   * and directly by AiringSearchView.
   */
  private SearchDataService getSearchDataService() {
    return new SearchDataService(airingsRepositoryProvider.get(), textFormatHelperProvider.get());
  }

  /**
   * Each call yields a new LoaderFactory, along with a new detail service and a new search
   * service; only the repository beneath them is shared. Example: injecting MainFragment and then
   * GridFragment creates two LoaderFactory objects and four data services, but still one
   * AiringsRepository.
   */
  private LoaderFactory getLoaderFactory() {
    return new LoaderFactory(
        airingsRepositoryProvider.get(), getAiringDetailDataService(), getSearchDataService());
  }

  /**
   * Built fresh on each call. The first call forces creation of the Zendesk API, AppConfig,
   * context and UserService if nothing has requested them yet.
   */
  private HelpCenterDataService getHelpCenterDataService() {
    return new HelpCenterDataService(
        provideZendeskApiProvider.get(),
        appConfigProvider.get(),
        provideApplicationProvider.get(),
        userServiceProvider.get());
  }

  /**
   * Used by the sections, articles and new-ticket fragments. Each gets its own factory and its own
   * HelpCenterDataService.
   */
  private HelpCenterLoaderFactory getHelpCenterLoaderFactory() {
    return new HelpCenterLoaderFactory(getHelpCenterDataService());
  }

  /**
   * Every public inject overload forwards to a private injector that sets the target's fields and
   * returns it; the returned value is not used here.
   */
  @Override
  public void inject(OnAirApplication onAirApplication) {
    injectOnAirApplication(onAirApplication);
  }

  @Override
  public void inject(OnAirGlideModule onAirGlideModule) {
    injectOnAirGlideModule(onAirGlideModule);
  }

  @Override
  public void inject(OnAirActivity onAirActivity) {
    injectOnAirActivity(onAirActivity);
  }

  @Override
  public void inject(EditStationsActivity editStationsActivity) {
    injectEditStationsActivity(editStationsActivity);
  }

  @Override
  public void inject(BaseMainActivity baseMainActivity) {
    injectBaseMainActivity(baseMainActivity);
  }

  @Override
  public void inject(IABWrapper iABWrapper) {
    injectIABWrapper(iABWrapper);
  }

  @Override
  public void inject(AiringDetailsFragment airingDetailsFragment) {
    injectAiringDetailsFragment(airingDetailsFragment);
  }

  @Override
  public void inject(SectionsFragment sectionsFragment) {
    injectSectionsFragment(sectionsFragment);
  }

  @Override
  public void inject(ArticlesFragment articlesFragment) {
    injectArticlesFragment(articlesFragment);
  }

  @Override
  public void inject(EditReminderFragment editReminderFragment) {
    injectEditReminderFragment(editReminderFragment);
  }

  @Override
  public void inject(SignUpFragment signUpFragment) {
    injectSignUpFragment(signUpFragment);
  }

  @Override
  public void inject(NewTicketFragment newTicketFragment) {
    injectNewTicketFragment(newTicketFragment);
  }

  @Override
  public void inject(UserManagerFragment userManagerFragment) {
    injectUserManagerFragment(userManagerFragment);
  }

  @Override
  public void inject(RunningAiringsFragment runningAiringsFragment) {
    injectRunningAiringsFragment(runningAiringsFragment);
  }

  @Override
  public void inject(GridFragment gridFragment) {
    injectGridFragment(gridFragment);
  }

  @Override
  public void inject(SearchFragment searchFragment) {
    injectSearchFragment(searchFragment);
  }

  @Override
  public void inject(CategoriesFragment categoriesFragment) {
    injectCategoriesFragment(categoriesFragment);
  }

  @Override
  public void inject(DateSelectFragment dateSelectFragment) {
    injectDateSelectFragment(dateSelectFragment);
  }

  /**
   * Sets no fields on SelectStationsFragment, so calling it has no effect on the instance.
   */
  @Override
  public void inject(SelectStationsFragment selectStationsFragment) {
  }

  @Override
  public void inject(MainFragment mainFragment) {
    injectMainFragment(mainFragment);
  }

  @Override
  public void inject(AiringSearchView airingSearchView) {
    injectAiringSearchView(airingSearchView);
  }

  @Override
  public void inject(ResetPasswordFragment resetPasswordFragment) {
    injectResetPasswordFragment(resetPasswordFragment);
  }

  @Override
  public void inject(ChatBotFragment chatBotFragment) {
    injectChatBotFragment(chatBotFragment);
  }

  @Override
  public void inject(HelpCenterActivity helpCenterActivity) {
    injectHelpCenterActivity(helpCenterActivity);
  }

  @Override
  public void inject(SubscriptionFragment subscriptionFragment) {
    injectSubscriptionFragment(subscriptionFragment);
  }

  /**
   * Sets no fields on SubscriptionFaqFragment, so calling it has no effect on the instance.
   */
  @Override
  public void inject(SubscriptionFaqFragment subscriptionFaqFragment) {
  }

  @Override
  public void inject(StartUpActivity startUpActivity) {
    injectStartUpActivity(startUpActivity);
  }

  @Override
  public void inject(OnAirFirebaseMessagingService onAirFirebaseMessagingService) {
    injectOnAirFirebaseMessagingService(onAirFirebaseMessagingService);
  }

  @Override
  public void inject(ChangeEmailFragment changeEmailFragment) {
    injectChangeEmailFragment(changeEmailFragment);
  }

  /**
   * The application receives the licence manager, OnAirContext and AppConfig eagerly. Injecting it
   * therefore creates those objects, and through them SettingsManager and FirebaseRemoteConfig, if
   * they do not exist yet.
   */
  private OnAirApplication injectOnAirApplication(OnAirApplication instance) {
    OnAirApplication_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    OnAirApplication_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    OnAirApplication_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  private OnAirGlideModule injectOnAirGlideModule(OnAirGlideModule instance) {
    OnAirGlideModule_MembersInjector.injectAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  /**
   * UserService is passed as a Lazy built by DoubleCheck.lazy. The activity triggers creation only
   * on its first get(), and later calls return that same object. Injecting an activity therefore
   * does not build the Firebase and repository chain until the activity actually asks for it.
   */
  private OnAirActivity injectOnAirActivity(OnAirActivity instance) {
    OnAirActivity_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    OnAirActivity_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    OnAirActivity_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    OnAirActivity_MembersInjector.injectMUserManager(instance, DoubleCheck.lazy(userServiceProvider));
    OnAirActivity_MembersInjector.injectTextFormatHelper(instance, textFormatHelperProvider.get());
    return instance;
  }

  /**
   * Subclass injection first sets the same five OnAirActivity fields, in the same order as
   * injectOnAirActivity, and then adds its own LoaderFactory. These three activity injectors must
   * stay in step.
   */
  private EditStationsActivity injectEditStationsActivity(EditStationsActivity instance) {
    OnAirActivity_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    OnAirActivity_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    OnAirActivity_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    OnAirActivity_MembersInjector.injectMUserManager(instance, DoubleCheck.lazy(userServiceProvider));
    OnAirActivity_MembersInjector.injectTextFormatHelper(instance, textFormatHelperProvider.get());
    EditStationsActivity_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    return instance;
  }

  /**
   * Besides the base fields, the repository also arrives as a Lazy. The rating service and rating
   * dialog builder are resolved immediately.
   */
  private BaseMainActivity injectBaseMainActivity(BaseMainActivity instance) {
    OnAirActivity_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    OnAirActivity_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    OnAirActivity_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    OnAirActivity_MembersInjector.injectMUserManager(instance, DoubleCheck.lazy(userServiceProvider));
    OnAirActivity_MembersInjector.injectTextFormatHelper(instance, textFormatHelperProvider.get());
    BaseMainActivity_MembersInjector.injectMOnAirRestApi(instance, DoubleCheck.lazy(airingsRepositoryProvider));
    BaseMainActivity_MembersInjector.injectMRatingService(instance, provideRatingServiceProvider.get());
    BaseMainActivity_MembersInjector.injectMRatingDialogBuilder(instance, provideRatingDialogBuilderProvider.get());
    return instance;
  }

  /**
   * Unlike the activities, IABWrapper gets UserService eagerly, so injecting it resolves the
   * UserService and repository cycle at once.
   */
  private IABWrapper injectIABWrapper(IABWrapper instance) {
    IABWrapper_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    IABWrapper_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    IABWrapper_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    IABWrapper_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    return instance;
  }

  /**
   * Fragments on the connection-aware base first get OnAirContext and UserService from that base's
   * injector, then their own fields.
   */
  private AiringDetailsFragment injectAiringDetailsFragment(AiringDetailsFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    AiringDetailsFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    AiringDetailsFragment_MembersInjector.injectMTextFormatHelper(instance, textFormatHelperProvider.get());
    return instance;
  }

  /**
   * UserService is set twice, once through the base injector and once through the SectionsFragment
   * injector. Both calls return the same cached instance.
   */
  private SectionsFragment injectSectionsFragment(SectionsFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    SectionsFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    SectionsFragment_MembersInjector.injectMLoaderFactory(instance, getHelpCenterLoaderFactory());
    return instance;
  }

  /**
   * Gets its own HelpCenterLoaderFactory, separate from any factory given to the sections or
   * new-ticket fragments.
   */
  private ArticlesFragment injectArticlesFragment(ArticlesFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    ArticlesFragment_MembersInjector.injectMLoaderFactory(instance, getHelpCenterLoaderFactory());
    return instance;
  }

  /**
   * Only the connection-aware base fields are set; EditReminderFragment adds none of its own here.
   */
  private EditReminderFragment injectEditReminderFragment(EditReminderFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    return instance;
  }

  /**
   * SignUpFragment does not use the connection-aware base injector. It receives UserService and
   * AppConfig directly.
   */
  private SignUpFragment injectSignUpFragment(SignUpFragment instance) {
    SignUpFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    SignUpFragment_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  /**
   * As with SectionsFragment, UserService is set twice to the same cached instance, once per
   * injector.
   */
  private NewTicketFragment injectNewTicketFragment(NewTicketFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    NewTicketFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    NewTicketFragment_MembersInjector.injectMLoaderFactory(instance, getHelpCenterLoaderFactory());
    NewTicketFragment_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  /**
   * mDataservice receives the AiringsRepository itself rather than a LoaderFactory, and mContext
   * receives OnAirContext.
   */
  private UserManagerFragment injectUserManagerFragment(UserManagerFragment instance) {
    UserManagerFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    UserManagerFragment_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    UserManagerFragment_MembersInjector.injectMDataservice(instance, airingsRepositoryProvider.get());
    UserManagerFragment_MembersInjector.injectMContext(instance, onAirContextProvider.get());
    return instance;
  }

  /**
   * The running-airings, grid, search, categories and main fragments each receive a separate
   * LoaderFactory from getLoaderFactory.
   */
  private RunningAiringsFragment injectRunningAiringsFragment(RunningAiringsFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    RunningAiringsFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    return instance;
  }

  private GridFragment injectGridFragment(GridFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    GridFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    return instance;
  }

  private SearchFragment injectSearchFragment(SearchFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    SearchFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    return instance;
  }

  private CategoriesFragment injectCategoriesFragment(CategoriesFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    CategoriesFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    return instance;
  }

  /**
   * DateSelectFragment does not use the connection-aware base injector, so it gets no UserService.
   */
  private DateSelectFragment injectDateSelectFragment(DateSelectFragment instance) {
    DateSelectFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    DateSelectFragment_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    DateSelectFragment_MembersInjector.injectMTextFormatHelper(instance, textFormatHelperProvider.get());
    return instance;
  }

  /**
   * MainFragment adds the licence manager and AppConfig on top of its LoaderFactory.
   */
  private MainFragment injectMainFragment(MainFragment instance) {
    ConnectionAwareFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    ConnectionAwareFragment_MembersInjector.injectMUserManager(instance, userServiceProvider.get());
    MainFragment_MembersInjector.injectMLoaderFactory(instance, getLoaderFactory());
    MainFragment_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    MainFragment_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  /**
   * The view gets a SearchDataService directly, newly built on each injection, rather than through
   * a LoaderFactory.
   */
  private AiringSearchView injectAiringSearchView(AiringSearchView instance) {
    AiringSearchView_MembersInjector.injectMDataService(instance, getSearchDataService());
    AiringSearchView_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    return instance;
  }

  private ResetPasswordFragment injectResetPasswordFragment(ResetPasswordFragment instance) {
    ResetPasswordFragment_MembersInjector.injectMUserService(instance, userServiceProvider.get());
    return instance;
  }

  /**
   * The chat-bot data service is cached, so every ChatBotFragment shares one instance.
   */
  private ChatBotFragment injectChatBotFragment(ChatBotFragment instance) {
    ChatBotFragment_MembersInjector.injectDataService(instance, chatBotDataServiceProvider.get());
    ChatBotFragment_MembersInjector.injectMTextFormatHelper(instance, textFormatHelperProvider.get());
    return instance;
  }

  /**
   * HelpCenterActivity receives only AppConfig; its fragments get their help-center factories
   * through their own injectors.
   */
  private HelpCenterActivity injectHelpCenterActivity(HelpCenterActivity instance) {
    HelpCenterActivity_MembersInjector.injectMAppConfig(instance, appConfigProvider.get());
    return instance;
  }

  /**
   * The subscription screen gets OnAirContext, the licence manager and the text formatter, but no
   * UserService.
   */
  private SubscriptionFragment injectSubscriptionFragment(SubscriptionFragment instance) {
    SubscriptionFragment_MembersInjector.injectMOnAirContext(instance, onAirContextProvider.get());
    SubscriptionFragment_MembersInjector.injectMLicenceManager(instance, provideLicenceManagerProvider.get());
    SubscriptionFragment_MembersInjector.injectMTextFormatHelper(instance, textFormatHelperProvider.get());
    return instance;
  }

  /**
   * The start-up activity receives only AppConfig and OnAirContext, so injecting it does not
   * create UserService.
   */
  private StartUpActivity injectStartUpActivity(StartUpActivity instance) {
    StartUpActivity_MembersInjector.injectAppConfig(instance, appConfigProvider.get());
    StartUpActivity_MembersInjector.injectOnAirContext(instance, onAirContextProvider.get());
    return instance;
  }

  /**
   * The messaging service gets UserService eagerly, resolving the UserService cycle when the
   * service is injected.
   */
  private OnAirFirebaseMessagingService injectOnAirFirebaseMessagingService(
      OnAirFirebaseMessagingService instance) {
    OnAirFirebaseMessagingService_MembersInjector.injectMUserService(instance, userServiceProvider.get());
    return instance;
  }

  /**
   * Receives the cached UserService, the same instance that ResetPasswordFragment receives.
   */
  private ChangeEmailFragment injectChangeEmailFragment(ChangeEmailFragment instance) {
    ChangeEmailFragment_MembersInjector.injectMUserService(instance, userServiceProvider.get());
    return instance;
  }

  /**
   * Collects the modules that supply the root objects and checks them in build before the
   * component is constructed.
   */
  public static final class Builder {
    private AppModule appModule;

    private ApiModule apiModule;

    private Builder() {
    }

    /**
     * Throws IllegalStateException when appModule was never supplied, since the context, Firebase
     * and Gson providers come from it. A missing apiModule is instead replaced by a new
     * ApiModule(). Each call creates a separate component with its own set of cached providers.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      return new DaggerAppComponent(this);
    }

    /**
     * Preconditions.checkNotNull throws NullPointerException on null, so a null module fails here
     * rather than in build.
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * A supplied module replaces the default ApiModule that build would otherwise create. Null is
     * rejected with a NullPointerException.
     */
    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    @Deprecated
    public Builder flavoredAppModule(FlavoredAppModule flavoredAppModule) {
      Preconditions.checkNotNull(flavoredAppModule);
      return this;
    }
  }
}
