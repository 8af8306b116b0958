/*
 * Exposes the FirebaseDatabase from AppModule as a Dagger Factory. get delegates through
 * provideInstance to proxyProvideFirebaseDatabase. That method asks the module on every call and
 * rejects a null result with the given message, since the binding is not declared nullable.
 */
package de.welsabex.onair.phonegap;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppModule_ProvideFirebaseDatabaseFactory implements Factory<FirebaseDatabase> {
  private final AppModule module;

  public AppModule_ProvideFirebaseDatabaseFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public FirebaseDatabase get() {
    return provideInstance(module);
  }

  public static FirebaseDatabase provideInstance(AppModule module) {
    return proxyProvideFirebaseDatabase(module);
  }

  public static AppModule_ProvideFirebaseDatabaseFactory create(AppModule module) {
    return new AppModule_ProvideFirebaseDatabaseFactory(module);
  }

  public static FirebaseDatabase proxyProvideFirebaseDatabase(AppModule instance) {
    return Preconditions.checkNotNull(
        instance.provideFirebaseDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
