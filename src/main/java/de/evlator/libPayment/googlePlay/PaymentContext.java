/*
 * Wraps one BillingClient for the SKUs listed in PaymentSettings and keeps snapshots of product
 * details and paid purchases for callers to read. connect() starts the client; a successful setup
 * runs updatePurchases() and updateDetails(), whose async callbacks swap in new lists and notify
 * the registered listeners. startPurchase() parks the caller's listener and extra data until the
 * library reports the result to onPurchasesUpdated(). Queries first pass ensureReady(), which
 * reconnects a dropped client instead of querying, and that reconnect reruns both refreshes.
 */
package de.evlator.libPayment.googlePlay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import de.evlator.libPayment.googlePlay.model.CrossDeviceCoupon;
import de.evlator.libPayment.googlePlay.model.IPurchaseActionListener;
import de.evlator.libPayment.googlePlay.model.PaymentSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google Play Billing for the products named in the settings. create() connects and pulls the
 * product details and the owned purchases; a product counts as purchased only while Play lists it
 * as owned and paid (not pending). Listener calls come on the main thread.
 */
public class PaymentContext {
    private static final String TAG = "PaymentContext";

    private final Context mContext;
    private final PaymentSettings mSettings;
    /**
     * Copy-on-write, so a listener may be added or removed while another thread loops over the
     * list; each loop sees a fixed snapshot.
     */
    private final List<IPurchaseActionListener> mListeners = new CopyOnWriteArrayList<>();

    /**
     * Null before create() and after destroy(); queries use it only after isReady() or
     * ensureReady() found it ready.
     */
    private BillingClient mClient;
    /**
     * True from startConnection until either setup callback, so ensureReady() does not start a
     * second connection meanwhile.
     */
    private boolean mConnecting;
    private volatile boolean mSubscriptionsPulledOnce;
    private volatile boolean mInAppProductsPulledOnce;
    /**
     * These lists are replaced whole and never changed in place, so a getter's result stays a
     * consistent snapshot; they start empty so lookups work before the first query.
     */
    private volatile List<ProductDetails> mSubscriptionDetails = Collections.emptyList();
    private volatile List<ProductDetails> mInAppDetails = Collections.emptyList();
    private volatile List<Purchase> mOwnedSubscriptions = Collections.emptyList();
    private volatile List<Purchase> mOwnedInAppProducts = Collections.emptyList();

    /**
     * Written by startPurchase() and taken, then cleared, by onPurchasesUpdated(), both under the
     * object lock.
     */
    private String mPendingExtraData;
    private IPurchaseActionListener mPendingListener;

    private PaymentContext(Context context, PaymentSettings settings) {
        // The application context is kept, so the billing client holds no reference to an activity
        // passed in.
        mContext = context.getApplicationContext();
        mSettings = settings;
    }

    public static PaymentContext buildPaymentContext(Context context, PaymentSettings settings) {
        return new PaymentContext(context, settings);
    }

    public void addPurchaseActionListener(IPurchaseActionListener listener) {
        // The contains check keeps each listener in once, so it gets one call per event.
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void removePurchaseActionListener(IPurchaseActionListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Does nothing while a client exists; after destroy() it builds a new one. Pending purchases
     * are let through here, but paid() keeps them out of the owned lists.
     */
    public synchronized void create() {
        if (mClient != null) return;
        mClient = BillingClient.newBuilder(mContext).setListener(this::onPurchasesUpdated).enablePendingPurchases().build();
        connect();
    }

    public synchronized void destroy() {
        // With mClient cleared, a late setup result of the old client fails the client check in
        // connect(), and a late purchase result reaches only registered listeners.
        if (mClient != null) mClient.endConnection();
        mClient = null;
        mPendingListener = null;
    }

    public boolean isReady() {
        // Read once, so the null check and isReady() test the same client even if destroy() runs
        // meanwhile.
        BillingClient client = mClient;
        return client != null && client.isReady();
    }

    public boolean getSubscriptionsPulledOnce() {
        return mSubscriptionsPulledOnce;
    }

    public boolean getInAppProductsPulledOnce() {
        return mInAppProductsPulledOnce;
    }

    public List<ProductDetails> getInAppProductDetails() {
        return mInAppDetails;
    }

    public List<ProductDetails> getSubscriptionProductDetails() {
        return mSubscriptionDetails;
    }

    public List<Purchase> getOwnedInAppProducts() {
        return mOwnedInAppProducts;
    }

    public List<Purchase> getOwnedSubscriptions() {
        return mOwnedSubscriptions;
    }

    /** Pulls the owned subscriptions, then the in-app products; then tells the listeners. */
    public void updatePurchases() {
        // When not ready this only triggers a reconnect, whose successful setup calls this method
        // again.
        if (!ensureReady()) return;
        // With subscriptions off they are never queried but are marked pulled, so
        // getSubscriptionsPulledOnce() still turns true.
        if (!mSettings.isFeatureSubscriptionEnabled()) {
            mSubscriptionsPulledOnce = true;
            updateInAppPurchases();
            return;
        }
        // The in-app query runs from this callback whether or not this one worked, so listeners
        // hear once, after both; a failed query keeps the earlier subscription list.
        mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mOwnedSubscriptions = paid(purchases);
                mSubscriptionsPulledOnce = true;
            } else {
                log("query subscriptions: " + result.getDebugMessage());
            }
            updateInAppPurchases();
        });
    }

    public void updateDetails() {
        if (!ensureReady()) return;
        // Stays empty when subscriptions are off, and queryDetails() skips an empty list, so
        // subscription details keep their earlier value.
        List<String> subscriptions = new ArrayList<>();
        if (mSettings.isFeatureSubscriptionEnabled()) {
            for (PaymentSettings.Subscription subscription : mSettings.getSubscriptions()) subscriptions.add(subscription.getSku());
        }
        queryDetails(BillingClient.ProductType.SUBS, subscriptions);
        queryDetails(BillingClient.ProductType.INAPP, mSettings.getInAppProductsSkus());
    }

    public boolean startPurchaseSubscription(Activity activity, String sku, String extraData, IPurchaseActionListener listener) {
        // Both entry points behave alike; the product type comes from the ProductDetails found for
        // the SKU.
        return startPurchase(activity, sku, extraData, listener);
    }

    public boolean startPurchaseInAppProduct(Activity activity, String sku, String extraData, IPurchaseActionListener listener) {
        return startPurchase(activity, sku, extraData, listener);
    }

    public boolean startConsumeItem(Activity activity, String sku, IPurchaseActionListener listener) {
        // Only in-app purchases are searched, so a subscription SKU is reported as not owned.
        Purchase purchase = find(mOwnedInAppProducts, sku);
        if (!isReady() || purchase == null) {
            listener.onConsumeItemFailed(purchase == null ? "Not owned: " + sku : "Billing not ready");
            return false;
        }
        // On success the consumed purchase is removed from a copy that replaces the list, then the
        // caller's listener is told, then every registered one. Returning true means only that the
        // request was sent.
        mClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (result, token) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                List<Purchase> owned = new ArrayList<>(mOwnedInAppProducts);
                owned.remove(purchase);
                mOwnedInAppProducts = owned;
                listener.onConsumeItemFinished();
                for (IPurchaseActionListener l : mListeners) l.onPurchasesUpdated();
            } else {
                listener.onConsumeItemFailed(result.getDebugMessage());
            }
        });
        return true;
    }

    public ProductDetails getDetailForSku(String sku) {
        // Subscriptions are searched first; null until updateDetails() has loaded the SKU, and
        // startPurchase() then refuses to start.
        for (List<ProductDetails> list : Arrays.asList(mSubscriptionDetails, mInAppDetails)) {
            for (ProductDetails details : list) {
                if (details.getProductId().equals(sku)) return details;
            }
        }
        return null;
    }

    /**
     * Decided by the settings, not by the type Play reports.
     */
    private boolean isSubscription(String sku) {
        for (PaymentSettings.Subscription subscription : mSettings.getSubscriptions()) {
            if (subscription.getSku().equals(sku)) return true;
        }
        return false;
    }

    /** The days one period of the subscription lasts, per the settings; 0 for anything else. */
    public int getExpireTime(String sku) {
        for (PaymentSettings.Subscription subscription : mSettings.getSubscriptions()) {
            if (subscription.getSku().equals(sku)) return subscription.getPeriodDays();
        }
        return 0;
    }

    public boolean isPurchased(String sku) {
        return getPurchase(sku) != null;
    }

    public Purchase getPurchase(String sku) {
        // Subscriptions win when both lists hold the SKU.
        Purchase purchase = find(mOwnedSubscriptions, sku);
        return purchase != null ? purchase : find(mOwnedInAppProducts, sku);
    }

    /** Google Play hands out no cross-device coupons. */
    public CrossDeviceCoupon getCrossDeviceCoupon() {
        return null;
    }

    public void refreshCrossDeviceCoupon() {
        // Fails at once, on the calling thread, for every registered listener.
        for (IPurchaseActionListener l : mListeners) l.onCrossDeviceCouponFailed("No cross-device coupon on Google Play");
    }

    private synchronized void connect() {
        // Captured so a setup result from a client since replaced via destroy() and create() is
        // ignored; mConnecting is cleared in both callbacks so ensureReady() can try again.
        final BillingClient client = mClient;
        mConnecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                mConnecting = false;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && client == mClient) {
                    updatePurchases();
                    updateDetails();
                } else {
                    log("setup: " + result.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                mConnecting = false;
                log("disconnected");
            }
        });
    }

    /** Reconnects a lost connection; the queries follow once it is back. */
    private synchronized boolean ensureReady() {
        // Also false while connecting; the caller's query is dropped, not queued, and the refresh
        // after setup makes up for it.
        if (mClient == null) return false;
        if (!mClient.isReady()) {
            if (!mConnecting) connect();
            return false;
        }
        return true;
    }

    private void updateInAppPurchases() {
        // Checked again because the connection can drop between the two queries; the listeners
        // then get no call this round.
        if (!isReady()) return;
        mClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, purchases) -> {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                mOwnedInAppProducts = paid(purchases);
                mInAppProductsPulledOnce = true;
            } else {
                log("query in-app products: " + result.getDebugMessage());
            }
            // Sent even after a failed query, with the earlier list still in place.
            for (IPurchaseActionListener l : mListeners) l.onQueryPurchasesDone();
            for (IPurchaseActionListener l : mListeners) l.onPurchasesUpdated();
        });
    }

    private void queryDetails(final String type, List<String> skus) {
        // Nothing is sent for an empty SKU list. The callback picks the list by the type passed
        // in; a failed query only logs and keeps the old details.
        if (skus.isEmpty()) return;
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String sku : skus) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(type).build());
        }
        mClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), (result, details) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                log("query details: " + result.getDebugMessage());
                return;
            }
            if (BillingClient.ProductType.SUBS.equals(type)) {
                mSubscriptionDetails = Collections.unmodifiableList(new ArrayList<>(details));
            } else {
                mInAppDetails = Collections.unmodifiableList(new ArrayList<>(details));
            }
            for (IPurchaseActionListener l : mListeners) l.onSkuDetailsUpdated();
        });
    }

    private synchronized boolean startPurchase(Activity activity, String sku, String extraData, IPurchaseActionListener listener) {
        // Synchronized with onPurchasesUpdated(), so it reads a listener and extra data that were
        // written together.
        ProductDetails details = getDetailForSku(sku);
        if (!isReady() || details == null) {
            log("purchase not started: " + sku);
            return false;
        }
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details);
        // A subscription gets the token of its first offer; in-app products have no offer list and
        // get none.
        if (details.getSubscriptionOfferDetails() != null && !details.getSubscriptionOfferDetails().isEmpty()) {
            product.setOfferToken(details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        mPendingExtraData = extraData;
        mPendingListener = listener;
        BillingResult result = mClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(product.build())).build());
        // If the flow did not open, the parked listener is cleared and it, along with the
        // registered listeners, hears the failure; true means the result will come through
        // onPurchasesUpdated().
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            mPendingListener = null;
            for (IPurchaseActionListener l : purchaseListeners(listener)) l.onPurchaseFailed(result.getDebugMessage());
            return false;
        }
        return true;
    }

    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        List<IPurchaseActionListener> listeners;
        String extraData;
        // Taken and cleared under the lock so the next purchase does not inherit them; with
        // nothing parked, only registered listeners are told and extraData is null.
        synchronized (this) {
            listeners = purchaseListeners(mPendingListener);
            extraData = mPendingExtraData;
            mPendingListener = null;
            mPendingExtraData = null;
        }
        switch (result.getResponseCode()) {
            case BillingClient.BillingResponseCode.OK:
                // A null purchase list on success notifies nobody.
                if (purchases == null) break;
                for (Purchase purchase : paid(purchases)) {
                    // Only the first product of each paid purchase is used; pending ones were
                    // dropped by paid() and get no onPurchaseFinished.
                    String sku = purchase.getProducts().get(0);
                    if (isSubscription(sku)) {
                        mOwnedSubscriptions = with(mOwnedSubscriptions, purchase);
                    } else {
                        mOwnedInAppProducts = with(mOwnedInAppProducts, purchase);
                    }
                    for (IPurchaseActionListener l : listeners) {
                        l.onPurchaseFinished(sku, extraData, purchase.getOrderId(), purchase.getPurchaseToken(), purchase);
                    }
                }
                for (IPurchaseActionListener l : mListeners) l.onPurchasesUpdated();
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                for (IPurchaseActionListener l : listeners) l.onPurchaseAbort();
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                for (IPurchaseActionListener l : listeners) l.onPurchaseAlreadyOwned();
                // Play says the SKU is owned, so both owned lists are pulled again to learn it.
                updatePurchases();
                break;
            default:
                for (IPurchaseActionListener l : listeners) l.onPurchaseFailed(result.getDebugMessage());
        }
    }

    /** The paid purchases; unacknowledged ones are acknowledged, or Play would refund them. */
    private List<Purchase> paid(List<Purchase> purchases) {
        List<Purchase> paid = new ArrayList<>();
        for (Purchase purchase : purchases) {
            // Pending and unspecified states are skipped, so they never count as owned.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            paid.add(purchase);
            // Sent without waiting and only its code is logged; the purchase counts as paid either
            // way, and one still unacknowledged is sent again the next time it is seen here.
            if (!purchase.isAcknowledged() && isReady()) {
                mClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        result -> log("acknowledge: " + result.getResponseCode()));
            }
        }
        return Collections.unmodifiableList(paid);
    }

    private List<IPurchaseActionListener> purchaseListeners(IPurchaseActionListener extra) {
        // The extra listener is added only if not already registered, so no listener is called
        // twice for one event.
        List<IPurchaseActionListener> listeners = new ArrayList<>(mListeners);
        if (extra != null && !listeners.contains(extra)) listeners.add(extra);
        return listeners;
    }

    private static List<Purchase> with(List<Purchase> list, Purchase purchase) {
        // Copies instead of appending, so lists already handed out stay unchanged.
        List<Purchase> result = new ArrayList<>(list);
        result.add(purchase);
        return Collections.unmodifiableList(result);
    }

    private static Purchase find(List<Purchase> purchases, String sku) {
        for (Purchase purchase : purchases) {
            // A purchase matches if any of its products is the SKU; the first match wins.
            if (purchase.getProducts().contains(sku)) return purchase;
        }
        return null;
    }

    private void log(String message) {
        if (mSettings.isDebugMode()) Log.d(TAG, message);
    }
}
