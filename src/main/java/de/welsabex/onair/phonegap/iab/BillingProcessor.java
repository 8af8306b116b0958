/*
 * Holds only the BillingListener callback interface, through which purchase, refresh, error and
 * initialization events are delivered.
 */
package de.welsabex.onair.phonegap.iab;


@SuppressWarnings("WeakerAccess")
public class BillingProcessor {

  public interface BillingListener {
    void onProductPurchased(final String productId, final PurchaseInfo info);
    void onPurchasesUpdated();
    void onBillingError(final int errorCode, final Throwable error) ;
    void onBillingInitialized();
  }
}
