/*
 * Process-wide singleton that starts in-app purchase and subscription flows, relays PaymentContext
 * billing events to its own listeners, and keeps LicenceManager's purchase list in step.
 * Construction injects its dependencies through the application component and registers the
 * instance as a PaymentContext billing listener. A completed purchase is sent to analytics, saved
 * through UserService unless it is a subscription, and reported to LicenceManager. A refresh
 * fetches the current user and reports one PurchaseInfo for the first configured product when that
 * user is ad-free. mPurchasingUser is set by purchase() or subscribe() and cleared by the next
 * onProductPurchased.
 */
package de.welsabex.onair.phonegap.iab;

import android.app.Activity;
import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.AppConfig;
import de.welsabex.onair.phonegap.OnAirApplication;
import de.welsabex.onair.phonegap.OnAirContext;
import de.welsabex.onair.phonegap.R;
import de.welsabex.onair.phonegap.analytics.AppAnalytics;
import de.welsabex.onair.phonegap.daos.OnAirUser;
import de.welsabex.onair.phonegap.daos.UserService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

@SuppressWarnings("WeakerAccess")
public class IABWrapper implements BillingProcessor.BillingListener {

    private static final String TAG = "IABWrapper";

    private static final boolean DEBUG = false;

    private static IABWrapper instance = null;

    private OnAirUser mPurchasingUser = null;

    private final List<BillingProcessor.BillingListener> mBillingListeners = new ArrayList<>();

    @Inject
    AppConfig mAppConfig;

    @Inject
    LicenceManager mLicenceManager;

    @Inject
    UserService mUserManager;

    @Inject
    OnAirContext mOnAirContext;


    /**
     * The cast requires the application context to be an OnAirApplication. Each construction adds
     * a PaymentContext listener, and getInstance limits that to a single instance.
     */
    private IABWrapper(final Context ctx, final String licenseKey) {
        ((OnAirApplication)ctx.getApplicationContext()).getApplicationComponent().inject(this);

        PaymentContext.addBillingListener(this);
    }

    public static IABWrapper getInstance(final Context ctx) {
        // Locking on the class makes concurrent first calls create just one instance. Only the
        // first caller's ctx is used, and later contexts are ignored.
        synchronized (IABWrapper.class) {
            if (instance == null) {
                instance = new IABWrapper(ctx, ctx.getString(R.string.l_k));
            }

            return instance;
        }
    }

    public LicenceManager getLicenceManager() {
        return mLicenceManager;
    }

    public void getAllPurchasesAndSubscriptions() {
        if(DEBUG)
        logMe("getAllPurchasesAndSubscriptions");
        getOnAirUserPurchases();
    }


    public void getOnAirUserPurchases() {
        if (DEBUG)
            logMe("getOnAirUserPurchases");
        // whenAll completes once every task has finished, even if one faulted, and continueWith
        // runs either way. The loop keeps only successful non-null results. If the user lookup
        // fails, an empty list is passed on, and LicenceManager then clears its stored purchases
        // if it held any. The UI thread executor makes LicenceManager's listener callbacks run on
        // the UI thread.
        final List<Task<List<PurchaseInfo>>> purchases = new ArrayList<>();
        purchases.add(getParsePurchases());
        Task.whenAll(purchases).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(final Task<Void> task) throws Exception {
                final List<PurchaseInfo> items = new ArrayList<>();

                if (DEBUG)
                    logMe("getOnAirUserPurchases, Task process");

                for (final Task<List<PurchaseInfo>> t : purchases) {
                    if (!t.isCancelled() && !t.isFaulted() && t.getResult() != null) {
                        items.addAll(t.getResult());
                    }
                }

                if (DEBUG)
                    logMe("getOnAirUserPurchases, Task done, found " + items.size() + " purchases");

                mLicenceManager.addPurchasesOnAirUser(items);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private Task<List<PurchaseInfo>> getParsePurchases() {
        // onSuccess skips this block when ensureCurrentUser faulted, so the fault passes to the
        // returned task. An empty product list makes get(0) throw, which faults the task, and
        // getOnAirUserPurchases then drops it.
        return mUserManager.ensureCurrentUser().onSuccess(new Continuation<OnAirUser, List<PurchaseInfo>>() {
            @Override
            public List<PurchaseInfo> then(final Task<OnAirUser> task) throws Exception {
                final OnAirUser user = task.getResult();
                final List<PurchaseInfo> items = new ArrayList<>();
                if (user.getIsAdFree()) {
                    items.add(new PurchaseInfo(mAppConfig.getProducts().get(0)));
                }

                if (DEBUG)
                    logMe("getParsePurchases, OK, found " + items.size() + " purchases");

                return items;
            }
        });
    }


    /**
     * With a null activity only mPurchasingUser is set: no flow starts and no analytics event is
     * sent.
     */
    public void subscribe(final Activity activity, final OnAirUser user, final String subSku) {

        if(activity!=null) {
            AppAnalytics.instance(activity).trackEventPurchaseFlowStarted();
        }

        mPurchasingUser = user;
        if(activity!=null) {
            PaymentContext.startPurchaseSub(activity, subSku, null, null);
        }
    }

    public void purchase(final Activity activity, final OnAirUser user, final String productId) {

        if(activity!=null) {
            AppAnalytics.instance(activity).trackEventPurchaseFlowStarted();
        }

        mPurchasingUser = user;
        if(activity!=null) {
            PaymentContext.startPurchaseInApp(activity, productId, null, null);
        }
    }

    private void trackPurchase(final PurchaseInfo info, final OnAirUser user) {
        // onSuccessTask skips tracking if the SKU lookup fails, and a null result ends the chain
        // early. Analytics fires only when some activity is current, with a missing title or price
        // sent as "-" and 0.0. Non-subscription purchases are then saved through UserService,
        // while subscriptions return a null task.
        PaymentContext.getDetailForSkuAsTask(info.productId).onSuccessTask((task) -> {
            if(task.getResult()==null){
                return null;
            }
            SkuDetails skuDetails = task.getResult();
            Activity a = OnAirApplication.getCurrentActivity();
            if(a!=null) {
                AppAnalytics.instance(a).trackPurchase(
                        info.productId,
                        info.orderId,
                        (skuDetails.getTitle() != null ? skuDetails.getTitle() : "-"),
                        1,
                        skuDetails.getPriceValue() != null ? skuDetails.getPriceValue().doubleValue() : 0.0,
                        "In-App Purchase",
                        "Welsabex");
            }
            return  skuDetails.isSubscription() ?
                    null : mUserManager.savePurchase(info.productId, skuDetails.getPriceValue() != null ? skuDetails.getPriceValue().doubleValue() : 0.0, info.purchaseToken);
        });
    }

    public void addBillingListener(final BillingProcessor.BillingListener listener) {
        if(!mBillingListeners.contains(listener)){
            mBillingListeners.add(listener);
        }
    }

    public void  removeBillingListener(final BillingProcessor.BillingListener listener){
        mBillingListeners.remove(listener);
    }

    @Override
    public void onProductPurchased(final String productId, final PurchaseInfo info) {
        if (DEBUG)
            logMe("onProductPurchased(), sku = " + productId);
        // Tracking runs before mPurchasingUser is cleared. LicenceManager recomputes and notifies
        // its own listeners before this wrapper's listeners are called.
        trackPurchase(info, mPurchasingUser);
        mLicenceManager.addPurchasedProduct(info);
        mPurchasingUser = null;

        // Iterating from the end means a listener that removes itself during the callback does not
        // cause the next listener to be skipped.
        for(int i = mBillingListeners.size() - 1; i >= 0; i--){
            mBillingListeners.get(i).onProductPurchased(productId, info);
        }
    }

    @Override
    public void onPurchasesUpdated() {
        getAllPurchasesAndSubscriptions();
    }

    @Override
    public void onBillingError(final int errorCode, final Throwable error) {
        // 1: the user canceled the purchase flow
        if(errorCode != 1) {
            Timber.e(new IllegalStateException("Billing Error code: " + errorCode,error));
        }

        // Listeners are notified for every error code, including user cancellation, even though
        // only other codes are logged.
        for(int i = mBillingListeners.size() - 1; i >= 0; i--){
            mBillingListeners.get(i).onBillingError(errorCode, error);
        }
    }

    @Override
    public void onBillingInitialized() {

        // Until PaymentContext reports subscriptions pulled, this callback does nothing: no
        // refresh and no listener notification.
        if(PaymentContext.hasSubscriptionPulledOnce()) {
           getAllPurchasesAndSubscriptions();

            for(int i = mBillingListeners.size() - 1; i >= 0; i--){
                mBillingListeners.get(i).onBillingInitialized();
            }
        }
    }

    private static void logMe(final String str) {
    }

}
