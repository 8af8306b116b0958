package de.welsabex.onair.phonegap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.welsabex.onair.phonegap.daos.chatbot.ChatBotApi;

import java.util.concurrent.ExecutorService;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Calls ApiModule.provideChatBotApi on each get(). Reuse depends on the component's scope.
 */
public final class ApiModule_ProvideChatBotApiFactory implements Factory<ChatBotApi> {
  private final ApiModule module;

  private final Provider<Retrofit.Builder> retrofitBuilderProvider;

  private final Provider<ExecutorService> executorServiceProvider;

  public ApiModule_ProvideChatBotApiFactory(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    this.module = module;
    this.retrofitBuilderProvider = retrofitBuilderProvider;
    this.executorServiceProvider = executorServiceProvider;
  }

  @Override
  public ChatBotApi get() {
    return provideInstance(module, retrofitBuilderProvider, executorServiceProvider);
  }

  public static ChatBotApi provideInstance(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    // Resolves the shared Retrofit builder and executor before invoking the module.
    return proxyProvideChatBotApi(
        module, retrofitBuilderProvider.get(), executorServiceProvider.get());
  }

  /**
   * Static form of the constructor, used by generated components.
   */
  public static ApiModule_ProvideChatBotApiFactory create(
      ApiModule module,
      Provider<Retrofit.Builder> retrofitBuilderProvider,
      Provider<ExecutorService> executorServiceProvider) {
    return new ApiModule_ProvideChatBotApiFactory(
        module, retrofitBuilderProvider, executorServiceProvider);
  }

  public static ChatBotApi proxyProvideChatBotApi(
      ApiModule instance, Retrofit.Builder retrofitBuilder, ExecutorService executorService) {
    // Throws NullPointerException if the module returns null.
    return Preconditions.checkNotNull(
        instance.provideChatBotApi(retrofitBuilder, executorService), "Cannot return null from a non-@Nullable @Provides method");
  }
}
