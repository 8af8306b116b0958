// Stand-in for Google Play Billing (com.android.billingclient:billing 6), which is not served here.
// It answers "unpaid": it connects, knows the products of its price table, owns nothing and ends
// every purchase flow with ERROR (or ITEM_ALREADY_OWNED), as the real client reports a failed
// purchase. Only a test may give the account a purchase, through addTestPurchase; owned purchases
// are kept in the app's preferences "billing_stand_in", as Play keeps them for the account.
// Callbacks come on the main thread, as from the real client.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    private static final String PREFERENCES = "billing_stand_in";
    /** Product id, type, title, formatted price, price in micros (EUR). */
    private static final Object[][] PRICE_TABLE = {
            {"premium_monthly", ProductType.SUBS, "Premium (monthly)", "2,99 €", 2_990_000L},
            {"premium_monthly.001", ProductType.SUBS, "Premium (monthly)", "2,99 €", 2_990_000L},
            {"de.welsabex.onair.adfree.four.ninety.nine", ProductType.INAPP, "Ad-free", "4,99 €", 4_990_000L},
    };

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /**
     * Test-facing, for tests only (no app code calls it): the account now owns the product, not
     * yet acknowledged; the next purchase query returns it.
     */
    public static void addTestPurchase(Context context, String productId, String productType) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.TEST-" + UUID.randomUUID())
                    .put("packageName", context.getPackageName())
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", ProductType.SUBS.equals(productType))
                    .put("acknowledged", false);
            JSONArray owned = owned(context, productType);
            owned.put(purchase);
            store(context, productType, owned);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Connects at once and always reports OK, unlike the real client, whose setup can fail.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (Object[] row : PRICE_TABLE) {
                if (row[0].equals(product.getProductId()) && row[1].equals(product.getProductType())) {
                    details.add(new ProductDetails((String) row[0], (String) row[1], (String) row[2], (String) row[2], (String) row[3], (Long) row[4], "EUR"));
                }
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), details));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        JSONArray owned = owned(context, params.getProductType());
        for (int i = 0; i < owned.length(); i++) {
            try {
                // Purchases get an empty signature here, where Play signs each purchase.
                purchases.add(new Purchase(owned.getJSONObject(i).toString(), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    /** Opens no payment sheet: the flow ends at once with ERROR, or ITEM_ALREADY_OWNED. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        boolean owned = indexOf(owned(context, product.getProductType()), "productId", product.getProductId()) >= 0;
        BillingResult outcome = owned
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned")
                : result(BillingResponseCode.ERROR, "No payment possible here (billing stand-in)");
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(outcome, null));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onConsumeResponse(disconnected(), params.getPurchaseToken()));
            return;
        }
        JSONArray owned = owned(context, ProductType.INAPP);
        int index = indexOf(owned, "purchaseToken", params.getPurchaseToken());
        if (index >= 0) {
            owned.remove(index);
            store(context, ProductType.INAPP, owned);
        }
        BillingResult outcome = index >= 0 ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        mainHandler.post(() -> listener.onConsumeResponse(outcome, params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        boolean found = false;
        for (String type : new String[]{ProductType.SUBS, ProductType.INAPP}) {
            JSONArray owned = owned(context, type);
            int index = indexOf(owned, "purchaseToken", params.getPurchaseToken());
            if (index >= 0) {
                try {
                    owned.getJSONObject(index).put("acknowledged", true);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                store(context, type, owned);
                found = true;
            }
        }
        BillingResult outcome = found ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned");
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(outcome));
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static int indexOf(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null && value != null && value.equals(object.optString(key))) return i;
        }
        return -1;
    }

    private static synchronized JSONArray owned(Context context, String productType) {
        try {
            return new JSONArray(prefs(context).getString(productType, "[]"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void store(Context context, String productType, JSONArray owned) {
        prefs(context).edit().putString(productType, owned.toString()).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; in Play Billing 6, build() throws unless pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with a null listener, where the real builder throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
