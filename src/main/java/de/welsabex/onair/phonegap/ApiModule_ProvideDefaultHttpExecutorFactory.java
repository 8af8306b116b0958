package de.welsabex.onair.phonegap;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.ExecutorService;

/**
 * Each get() builds a new cached pool. Only the component's scope keeps a single shared instance.
 */
public final class ApiModule_ProvideDefaultHttpExecutorFactory implements Factory<ExecutorService> {
  private final ApiModule module;

  public ApiModule_ProvideDefaultHttpExecutorFactory(ApiModule module) {
    this.module = module;
  }

  @Override
  public ExecutorService get() {
    return provideInstance(module);
  }

  public static ExecutorService provideInstance(ApiModule module) {
    return proxyProvideDefaultHttpExecutor(module);
  }

  public static ApiModule_ProvideDefaultHttpExecutorFactory create(ApiModule module) {
    return new ApiModule_ProvideDefaultHttpExecutorFactory(module);
  }

  public static ExecutorService proxyProvideDefaultHttpExecutor(ApiModule instance) {
    // Rejects a null executor with NullPointerException.
    return Preconditions.checkNotNull(
        instance.provideDefaultHttpExecutor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
