package de.welsabex.onair.phonegap;

/**
 * Build constants (the Android Gradle plugin writes this class; under Maven it is kept here).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.welsabex.onair.phonegap";
  public static final String VERSION_NAME = "7.2.35";
  /**
   * Sent as the "client" query parameter to the programme-guide API.
   */
  public static final String CLIENT_ID = "android";
  /**
   * Handed to the billing library with its settings; no licence key is shipped.
   */
  public static final String PAYMENT_DATA = "";
}
