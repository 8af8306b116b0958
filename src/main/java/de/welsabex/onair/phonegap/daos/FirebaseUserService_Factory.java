/*
 * Dagger Factory for FirebaseUserService, which builds it from a Provider of FirebaseAuth.
 */
package de.welsabex.onair.phonegap.daos;

import com.google.firebase.auth.FirebaseAuth;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseUserService_Factory implements Factory<FirebaseUserService> {
  private final Provider<FirebaseAuth> firebaseAuthProvider;

  public FirebaseUserService_Factory(Provider<FirebaseAuth> firebaseAuthProvider) {
    this.firebaseAuthProvider = firebaseAuthProvider;
  }

  @Override
  public FirebaseUserService get() {
    return provideInstance(firebaseAuthProvider);
  }

  public static FirebaseUserService provideInstance(Provider<FirebaseAuth> firebaseAuthProvider) {
    return new FirebaseUserService(firebaseAuthProvider.get());
  }

  public static FirebaseUserService_Factory create(Provider<FirebaseAuth> firebaseAuthProvider) {
    return new FirebaseUserService_Factory(firebaseAuthProvider);
  }

  /**
   * For callers that already hold a FirebaseAuth and need no Provider.
   */
  public static FirebaseUserService newFirebaseUserService(FirebaseAuth firebaseAuth) {
    return new FirebaseUserService(firebaseAuth);
  }
}
