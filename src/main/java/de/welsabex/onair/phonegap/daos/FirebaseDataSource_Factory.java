/*
 * Dagger factory for FirebaseDataSource. Each get() asks the three providers for a database, an
 * AccountApi and a FirebaseUserService, then constructs a new FirebaseDataSource from them. The
 * static methods offer the same steps separately: provideInstance builds from providers, create
 * builds the factory itself, and newFirebaseDataSource builds from objects already at hand.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.firebase.database.FirebaseDatabase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseDataSource_Factory implements Factory<FirebaseDataSource> {
  private final Provider<FirebaseDatabase> databaseProvider;

  private final Provider<AccountApi> accountApiProvider;

  private final Provider<FirebaseUserService> firebaseUserServiceProvider;

  public FirebaseDataSource_Factory(Provider<FirebaseDatabase> databaseProvider, Provider<AccountApi> accountApiProvider, Provider<FirebaseUserService> firebaseUserServiceProvider) {
    this.databaseProvider = databaseProvider;
    this.accountApiProvider = accountApiProvider;
    this.firebaseUserServiceProvider = firebaseUserServiceProvider;
  }

  @Override
  public FirebaseDataSource get() {
    // A fresh instance is built on every call, because nothing here caches the result.
    return provideInstance(databaseProvider, accountApiProvider, firebaseUserServiceProvider);
  }

  public static FirebaseDataSource provideInstance(Provider<FirebaseDatabase> databaseProvider, Provider<AccountApi> accountApiProvider, Provider<FirebaseUserService> firebaseUserServiceProvider) {
    // The providers are queried in constructor order, so each dependency is created or fetched
    // before construction.
    return new FirebaseDataSource(databaseProvider.get(), accountApiProvider.get(), firebaseUserServiceProvider.get());
  }

  public static FirebaseDataSource_Factory create(Provider<FirebaseDatabase> databaseProvider, Provider<AccountApi> accountApiProvider, Provider<FirebaseUserService> firebaseUserServiceProvider) {
    return new FirebaseDataSource_Factory(databaseProvider, accountApiProvider, firebaseUserServiceProvider);
  }

  /**
   * Skips the providers entirely, for callers that already hold the three dependencies.
   */
  public static FirebaseDataSource newFirebaseDataSource(FirebaseDatabase database, AccountApi accountApi, FirebaseUserService firebaseUserService) {
    return new FirebaseDataSource(database, accountApi, firebaseUserService);
  }
}
