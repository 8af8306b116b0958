/*
 * Exposes a consent-management manager to plain Java callers by delegating each public call to one
 * CMPManager obtained from its Kotlin companion factory. Instances come only from getInstance,
 * because the constructor is private. Synchronous queries return the manager's values unchanged.
 * Asynchronous operations take java.util.function callbacks, which are adapted into Kotlin lambdas
 * that wrap each result in JavaFriendlyResult and return Unit. Lifecycle events and UI bindings
 * (web view, activity, link callback) are forwarded as they arrive.
 */
package net.norrorel.java;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import kotlin.Unit;

import net.norrorel.cm_sdk_android_v3.CMPManager;
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate;
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig;
import net.norrorel.cm_sdk_android_v3.ConsentStatus;
import net.norrorel.cm_sdk_android_v3.JavaFriendlyResult;
import net.norrorel.cm_sdk_android_v3.OnClickLinkCallback;
import net.norrorel.cm_sdk_android_v3.UrlConfig;
import net.norrorel.cm_sdk_android_v3.UserConsentStatus;

/** This class is a wrapper for Java to expose CMPManager to consumers using regular Java */
public class JavaCMPManager {
  /**
   * The wrapped manager, assigned once in the constructor; every delegating method calls through
   * this reference.
   */
  private final @NonNull CMPManager cmpManager;
  private @Nullable WebView webView;

  /**
   * Private so the only way to build a wrapper is through getInstance.
   */
  private JavaCMPManager(@NonNull CMPManager cmpManager) {
    this.cmpManager = cmpManager;
  }

  /**
   * Reaches the Kotlin factory through CMPManager.Companion, as Java must, and wraps whatever
   * manager it returns; each call allocates a new JavaCMPManager even if the factory hands back
   * the same manager.
   */
  public static JavaCMPManager getInstance(
      @NonNull Context context,
      @NonNull UrlConfig urlConfig,
      @NonNull ConsentLayerUIConfig originalUIConstructor,
      @Nullable CMPManagerDelegate delegate) {
    CMPManager cmpManager =
        CMPManager.Companion.getInstance(context, urlConfig, originalUIConstructor, delegate);
    return new JavaCMPManager(cmpManager);
  }

  /**
   * Keeps the view in this wrapper as well as passing it on to the manager.
   */
  public void setWebView(@NonNull WebView webView) {
    this.webView = webView;
    if (cmpManager != null) {
      cmpManager.setWebView(webView);
    }
  }

  public void setActivity(@NonNull Activity activity) {
    cmpManager.setActivity(activity);
  }

  public @NonNull UserConsentStatus getUserStatus() {
    return cmpManager.getUserStatus();
  }

  /**
   * Synchronous lookup of one purpose's status; the ConsentStatus comes straight back with no
   * callback involved.
   */
  public @NonNull ConsentStatus getStatusForPurpose(@NonNull String purposeId) {
    return cmpManager.getStatusForPurpose(purposeId);
  }

  public @NonNull ConsentStatus getStatusForVendor(@NonNull String vendorId) {
    return cmpManager.getStatusForVendor(vendorId);
  }

  /**
   * From here through getDisabledVendorsIDs, each deprecated method forwards to the manager method
   * of the same name and returns its value untouched.
   */
  @Deprecated
  public boolean hasUserChoice() {
    return cmpManager.hasUserChoice();
  }

  @Deprecated
  public boolean hasPurposeConsent(@NonNull String purposeId) {
    return cmpManager.hasPurposeConsent(purposeId);
  }

  @Deprecated
  public boolean hasVendorConsent(@NonNull String vendorId) {
    return cmpManager.hasVendorConsent(vendorId);
  }

  @Deprecated
  public @NonNull String exportCMPInfo() {
    return cmpManager.exportCMPInfo();
  }

  @Deprecated
  public @NonNull List<String> getAllPurposesIDs() {
    return cmpManager.getAllPurposesIDs();
  }

  @Deprecated
  public @NonNull List<String> getEnabledPurposesIDs() {
    return cmpManager.getEnabledPurposesIDs();
  }

  @Deprecated
  public @NonNull List<String> getDisabledPurposesIDs() {
    return cmpManager.getDisabledPurposesIDs();
  }

  @Deprecated
  public @NonNull List<String> getAllVendorsIDs() {
    return cmpManager.getAllVendorsIDs();
  }

  @Deprecated
  public @NonNull List<String> getEnabledVendorsIDs() {
    return cmpManager.getEnabledVendorsIDs();
  }

  @Deprecated
  public @NonNull List<String> getDisabledVendorsIDs() {
    return cmpManager.getDisabledVendorsIDs();
  }

  public void resetConsentManagementData() {
    cmpManager.resetConsentManagementData();
  }

  /**
   * The Java-facing name differs from the manager's getGoogleConsentModeStatus; the map is
   * returned as the manager builds it.
   */
  public Map<String, String> getGoogleConsentModeSettings() {
    return cmpManager.getGoogleConsentModeStatus();
  }

  /**
   * Adapts the Java callback to a Kotlin lambda. The lambda wraps the raw result in
   * JavaFriendlyResult and returns Unit.INSTANCE, because a Kotlin function type returning Unit
   * needs an explicit value when implemented from Java.
   */
  public void checkAndOpen(
      boolean overwriteGoogleConsentMode, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.checkAndOpen(
        overwriteGoogleConsentMode,
        result -> {
          // The completion runs only on API 24 (Android N) or higher, where java.util.function
          // exists; on older devices the operation still runs but the caller is never notified.
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Deprecated; same adapter and API-level guard as checkAndOpen, without the Google consent mode
   * flag.
   */
  @Deprecated
  public void checkWithServerAndOpenIfNecessary(
      Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.checkWithServerAndOpenIfNecessary(
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Deprecated; result handling is identical to checkAndOpen.
   */
  @Deprecated
  public void openConsentLayer(Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.openConsentLayer(
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Same callback adaptation as checkAndOpen; only the manager method invoked differs.
   */
  public void forceOpen(
      boolean overwriteGoogleConsentMode, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.forceOpen(
        overwriteGoogleConsentMode,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Passes the consent string unchanged to the manager; the outcome arrives only through the
   * wrapped completion.
   */
  public void importCMPInfo(@NonNull String consent, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.importCMPInfo(
        consent,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Unlike the other async methods, this takes a Consumer and passes the manager's Boolean
   * straight through without wrapping it in JavaFriendlyResult; the same API-level guard applies.
   */
  @Deprecated
  public void checkIfConsentIsRequired(Consumer<Boolean> completion) {
    cmpManager.checkIfConsentIsRequired(
        isRequired -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.accept(isRequired);
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * The list of vendor ids goes to the manager as given; the completion is wrapped the same way as
   * in checkAndOpen.
   */
  public void acceptVendors(List<String> vendorIds, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.acceptVendors(
        vendorIds,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Mirror of acceptVendors, calling the manager's reject operation with the same list handling.
   */
  public void rejectVendors(List<String> vendorIds, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.rejectVendors(
        vendorIds,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * updateGoogleConsentMode is forwarded as is; the completion wrapping matches acceptVendors.
   */
  public void acceptPurposes(List<String> purposeIds, boolean updateGoogleConsentMode, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.acceptPurposes(
        purposeIds,
        updateGoogleConsentMode,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Mirror of acceptPurposes for rejection, with the same flag and callback handling.
   */
  public void rejectPurposes(List<String> purposeIds, boolean updateGoogleConsentMode, Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.rejectPurposes(
        purposeIds,
        updateGoogleConsentMode,
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * No id list: the manager applies the rejection to everything, and the result comes back through
   * the usual wrapped completion.
   */
  public void rejectAll(Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.rejectAll(
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Counterpart of rejectAll with identical callback adaptation.
   */
  public void acceptAll(Function<JavaFriendlyResult<Unit>, Void> completion) {
    cmpManager.acceptAll(
        result -> {
          if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            completion.apply(new JavaFriendlyResult<>(result));
          }
          return Unit.INSTANCE;
        });
  }

  /**
   * Pure forwarding; this wrapper keeps no lifecycle state of its own, so pause, resume and
   * destroy handling happens entirely in the manager.
   */
  public void onApplicationPause() {
    cmpManager.onApplicationPause();
  }

  public void onApplicationResume() {
    cmpManager.onApplicationResume();
  }

  public void onActivityDestroyed() {
    cmpManager.onActivityDestroyed();
  }

  /**
   * Null is accepted and handed to the manager; the getter below reads the callback back from the
   * manager rather than from a field here.
   */
  public void setOnClickLinkCallback(@Nullable OnClickLinkCallback callback) {
    cmpManager.setOnClickLinkCallback(callback);
  }

  public @Nullable OnClickLinkCallback getOnClickLinkCallback() {
    return cmpManager.getOnClickLinkCallback();
  }
}
