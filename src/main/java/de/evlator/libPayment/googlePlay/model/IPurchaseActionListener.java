package de.evlator.libPayment.googlePlay.model;

/**
 * Told about the outcome of PaymentContext's actions; called on the main thread.
 */
public interface IPurchaseActionListener {
    void onCrossDeviceCouponFailed(String error);

    void onCrossDeviceCouponFinished(CrossDeviceCoupon coupon);

    void onQueryPurchasesDone();

    void onConsumeItemFailed(String error);

    void onConsumeItemFinished();

    void onPurchaseAbort();

    void onPurchaseAlreadyOwned();

    void onSkuDetailsUpdated();

    void onTrackPurchaseDone(String sku);

    /** purchase is the billing library's Purchase. */
    void onPurchaseFinished(String sku, String extraData, String orderId, String token, Object purchase);

    void onPurchaseFailed(String error);

    void onPurchasesUpdated();
}
