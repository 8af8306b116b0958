/*
 * Keeps one process-wide Google Play billing context behind static entry points for Java callers,
 * with safe fallbacks when it is absent. onAppUp builds the context from settings made by
 * getPaymentSettings, registers paymentCallback and calls create(). onAppDown unregisters it,
 * destroys it and resets the init flag, so a later onAppUp starts fresh. paymentCallback turns
 * library purchase events into calls on the single billingListener, mapping failures to
 * BillingClient response codes. Queries made without a context return empty lists, false, 0, null
 * or cancelled tasks.
 */
package de.welsabex.onair.phonegap.iab

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import bolts.Task

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

import de.evlator.libPayment.googlePlay.model.CrossDeviceCoupon
import de.evlator.libPayment.googlePlay.model.IPurchaseActionListener
import de.evlator.libPayment.googlePlay.model.PaymentSettings
import de.welsabex.onair.phonegap.BuildConfig

import kotlin.jvm.JvmStatic

object PaymentContext {

    const val SUBSCRIPTION_MONTHLY_OLD = "premium_monthly"
    const val SUBSCRIPTION_MONTHLY_001 = "premium_monthly.001"
    const val IN_APP_PURCHASE = "de.welsabex.onair.adfree.four.ninety.nine"

    private const val TAG = "PaymentVault"
    private const val DEBUG = false
    /**
     * Null until onAppInit or onAppUp builds it, and again after onAppDown; every public method
     * checks it before use.
     */
    private var paymentContext: de.evlator.libPayment.googlePlay.PaymentContext? = null
    /**
     * Holds the most recent getAllPurchases task, so a second request can be refused while the
     * first is still running.
     */
    private var tmpTask1: Task<List<PurchaseInfo>>? = null
    /**
     * Set on the first onPurchasesUpdated after subscriptions were pulled, so onBillingInitialized
     * fires once per context; onAppDown clears it.
     */
    private var paymentInitTriggered = false

    /**
     * A single slot: adding a listener replaces any earlier one.
     */
    private var billingListener: BillingProcessor.BillingListener? = null
    /**
     * Registered only by onAppUp, and only events forwarded here reach billingListener; the
     * library's error strings are dropped and a null is passed in their place.
     */
    private val paymentCallback = object : IPurchaseActionListener {
        override fun onCrossDeviceCouponFailed(error: String?) {
            logMe("onCrossDeviceCouponFailed()")
        }

        override fun onCrossDeviceCouponFinished(coupon: CrossDeviceCoupon?) {
            logMe("onCrossDeviceCouponFinished()")
        }

        override fun onQueryPurchasesDone() {
            logMe("onQueryPurchasesDone()")
        }

        override fun onConsumeItemFailed(error: String?) {
            logMe("onConsumeItemFailed()")
            billingListener?.onBillingError(BillingClient.BillingResponseCode.ITEM_NOT_OWNED, null)
        }

        override fun onConsumeItemFinished() {
            logMe("onConsumeItemFinished()")
        }

        override fun onPurchaseAbort() {
            logMe("onPurchaseAbort()")
            billingListener?.onBillingError(
                BillingClient.BillingResponseCode.USER_CANCELED, null
            )
        }

        override fun onPurchaseAlreadyOwned() {
            logMe("onPurchaseAlreadyOwned()")
            billingListener?.onBillingError(
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null
            )
        }

        override fun onSkuDetailsUpdated() {
            logMe("onSkuDetailsUpdated()")
        }

        override fun onTrackPurchaseDone(sku: String) {
            logMe("onTrackPurchaseDone()")
        }

        override fun onPurchaseFinished(sku: String, extraData: String?, orderId: String, token: String, purchase: Any?) {
            logMe("onPurchaseFinished()")
            // The cast needs a non-null Purchase; a null or any other type throws here.
            billingListener?.onProductPurchased(sku, toPurchaseInfo(purchase as Purchase))
        }

        override fun onPurchaseFailed(error: String?) {
            logMe("onPurchaseFailed()")
            billingListener?.onBillingError(
                BillingClient.BillingResponseCode.ERROR, null
            )
        }

        override fun onPurchasesUpdated() {
            logMe("onPurchasesUpdated()")
            when {
                // Updates that arrive before subscriptions have been pulled once are ignored. The
                // first one after that reports initialization, and later ones are forwarded as
                // purchase updates.
                hasSubscriptionPulledOnce() -> when (paymentInitTriggered) {
                    false -> handlePaymentLoadingDone()
                    true -> billingListener?.onPurchasesUpdated()
                }
                else -> Unit
            }
        }

    }

    @JvmStatic
    fun onAppInit(ctx: Context, settings: PaymentSettings) {
        logMe("onAppInit(), start")
        // Fast path outside the lock; the check is repeated inside synchronized so that two
        // concurrent callers build only one context.
        if (paymentContext != null) {
            logMe("onAppInit(), paymentContext already set, skip")
            return
        }

        synchronized(this) {
            when (paymentContext == null) {
                false -> logMe("onAppInit(), paymentContext already set, skip")
                true -> run {
                    logMe("onAppInit(), init paymentContext")
                    // The context built here gets neither paymentCallback nor a create() call, so
                    // billingListener hears no events from it.
                    paymentContext = de.evlator.libPayment.googlePlay.PaymentContext.buildPaymentContext(ctx, settings)
                }
            }
        }
    }

    @JvmStatic
    fun onAppUp(ctx: Context) {
        logMe("onAppUp(), start")

        // If getPaymentSettings returns null, paymentContext stays null and a later onAppUp tries
        // again.
        synchronized(this) {
            when (paymentContext == null) {
                false -> logMe("onAppUp(), paymentContext already set, skip")
                true -> run {
                    logMe("onAppUp(), init paymentContext")
                    getPaymentSettings(ctx)?.let {
                        paymentContext = de.evlator.libPayment.googlePlay.PaymentContext.buildPaymentContext(ctx, it).apply {
                            addPurchaseActionListener(paymentCallback)
                            this.create()
                        }
                    }
                }
            }
        }
    }

    @JvmStatic
    fun onAppDown() {
        logMe("onAppDown(), start")

        synchronized(this) {
            // Unregisters before destroy so the callback does not run on a context that is being
            // torn down.
            paymentContext?.removePurchaseActionListener(paymentCallback)
            paymentContext?.destroy()
            paymentContext = null
            paymentInitTriggered = false
        }
    }

    @JvmStatic
    fun addBillingListener(l: BillingProcessor.BillingListener?) {
        billingListener = l
    }

    @JvmStatic
    fun removeBillingListener(l: BillingProcessor.BillingListener?) {
        billingListener = null
    }

    @JvmStatic
    fun addPurchaseActionListener(l: IPurchaseActionListener) {
        paymentContext?.addPurchaseActionListener(l)
    }

    @JvmStatic
    fun removePurchaseActionListener(l: IPurchaseActionListener) {
        paymentContext?.removePurchaseActionListener(l)
    }

    @JvmStatic
    fun isPaymentReady(): Boolean = paymentContext?.isReady() ?: false

    @JvmStatic
    fun hasSubscriptionPulledOnce(): Boolean = paymentContext?.subscriptionsPulledOnce ?: false

    @JvmStatic
    fun hasInAppPurchasesPulledOnce(): Boolean = paymentContext?.inAppProductsPulledOnce ?: false

    @JvmStatic
    fun triggerRefreshData() {
        // Purchases are refreshed before product details; results arrive through paymentCallback
        // rather than as a return value.
        paymentContext?.updatePurchases()
        paymentContext?.updateDetails()
    }

    @JvmStatic
    fun getSkuDetailsInApp(): List<ProductDetails> {
        return paymentContext?.inAppProductDetails ?: arrayListOf()
    }

    @JvmStatic
    fun getSkuDetailsSubscriptions(): List<ProductDetails> {
        return paymentContext?.subscriptionProductDetails ?: arrayListOf()
    }

    @JvmStatic
    fun getPurchasesInApp(): List<Purchase> {
        return paymentContext?.ownedInAppProducts ?: arrayListOf()
    }

    @JvmStatic
    fun getPurchasesSubscription(): List<Purchase> {
        return paymentContext?.ownedSubscriptions ?: arrayListOf()
    }

    @JvmStatic
    fun getAllPurchases(): Task<List<PurchaseInfo>> {
        return paymentContext?.let { ctx ->
            when (ctx.inAppProductsPulledOnce && ctx.subscriptionsPulledOnce) {
                false -> Task.cancelled()
                true -> with(tmpTask1) {
                    // a previous collection is still running
                    if (this != null && !this.isCompleted) {
                        return Task.cancelled()
                    }

                    Task.callInBackground {
                        // The lists are read inside the background task, so the snapshot reflects
                        // ownership when the task runs, not when it was requested.
                        val subscriptions = ctx.ownedSubscriptions
                        val inApp = ctx.ownedInAppProducts
                        arrayListOf<PurchaseInfo>().apply {
                            subscriptions.forEach {
                                add(toPurchaseInfo(it))
                            }
                            inApp.forEach {
                                add(toPurchaseInfo(it))
                            }
                        }.toList()
                    }.also {
                        // Stored so that the running check above can refuse overlapping calls.
                        tmpTask1 = it
                    }
                }
            }
        } ?: Task.cancelled()
    }

    @JvmStatic
    fun startPurchaseSub(
        activity: Activity,
        sku: String,
        extraData: String? = null,
        l: IPurchaseActionListener? = null
    ): Boolean {
        logMe("startPurchaseSub() for sku = $sku")
        // Returns false without a context; otherwise it returns whatever the library reports for
        // starting the flow, and the optional listener l is passed through with the request.
        return when (paymentContext) {
            null -> false
            else -> paymentContext!!.startPurchaseSubscription(activity, sku, extraData, l)
        }
    }

    @JvmStatic
    fun startPurchaseInApp(
        activity: Activity,
        sku: String,
        extraData: String? = null,
        l: IPurchaseActionListener? = null
    ): Boolean {
        logMe("startPurchaseInApp() for sku = $sku")
        return when (paymentContext) {
            null -> false
            else -> paymentContext!!.startPurchaseInAppProduct(activity, sku, extraData, l)
        }
    }

    @JvmStatic
    fun startConsumeItem(
        activity: Activity,
        sku: String,
        l: IPurchaseActionListener
    ): Boolean {
        logMe("startConsumeItem() for sku = $sku")
        return when (paymentContext) {
            null -> false
            else -> paymentContext!!.startConsumeItem(activity, sku, l)
        }
    }

    @JvmStatic
    fun getDetailForSku(sku: String): ProductDetails? = paymentContext?.getDetailForSku(sku)

    @JvmStatic
    fun getExpireTime(sku: String): Int {
        // 0 stands for "no value", both with no context and whatever the library returns.
        return paymentContext?.getExpireTime(sku) ?: 0
    }

    @JvmStatic
    fun isPurchased(sku: String): Boolean {
        return paymentContext?.isPurchased(sku) ?: false
    }

    @JvmStatic
    fun getCrossDeviceCoupon(): CrossDeviceCoupon? {
        return paymentContext?.getCrossDeviceCoupon()
    }

    @JvmStatic
    fun refreshCrossDeviceCoupon() {
        paymentContext?.refreshCrossDeviceCoupon()
    }

    @JvmStatic
    fun getDetailForSkuAsTask(sku: String): Task<SkuDetails?> {
        return paymentContext?.let {
            Task.callInBackground {
                val postPaid = it.getDetailForSku(sku)
                when (postPaid) {
                    null -> null
                    else -> when (postPaid.productType) {
                        BillingClient.ProductType.SUBS -> {
                            // price data of the first pricing phase of the first offer
                            val phase = postPaid
                                .subscriptionOfferDetails
                                ?.takeIf { details -> details.isNotEmpty() }
                                ?.get(0)
                                ?.pricingPhases
                                ?.pricingPhaseList
                                ?.takeIf { list -> list.isNotEmpty() }
                                ?.get(0)
                            SkuDetails(
                                postPaid.productType,
                                postPaid.productId,
                                postPaid.title,
                                postPaid.description,
                                phase?.priceCurrencyCode,
                                phase?.formattedPrice,
                                phase?.priceCurrencyCode,
                                phase?.priceAmountMicros?.toDouble(),
                                phase?.formattedPrice
                            )
                        }
                        else -> {
                            val details = postPaid.oneTimePurchaseOfferDetails
                            SkuDetails(
                                postPaid.productType,
                                postPaid.productId,
                                postPaid.title,
                                postPaid.description,
                                details?.priceCurrencyCode,
                                details?.formattedPrice,
                                details?.priceCurrencyCode,
                                details?.priceAmountMicros?.toDouble(),
                                details?.formattedPrice
                            )
                        }
                    }
                }
            }
        } ?: Task.cancelled()
    }

    /**
     * Sets the flag before notifying, so a purchase update triggered during onBillingInitialized
     * is forwarded instead of reporting initialization again.
     */
    private fun handlePaymentLoadingDone() {
        logMe("handlePaymentLoadingDone()")
        paymentInitTriggered = true
        billingListener?.onBillingInitialized()
    }

    private fun toPurchaseInfo(p: Purchase): PurchaseInfo {
        // Only the first product id is kept, so a purchase covering several products maps to its
        // first; an empty products list throws.
        val p1 = PurchaseInfo(p.products[0])
        p1.orderId = p.orderId
        p1.packageName = p.packageName
        p1.purchaseTime = p.purchaseTime
        p1.purchaseState = p.purchaseState
        p1.developerPayload = p.developerPayload
        p1.purchaseToken = p.purchaseToken
        p1.autoRenewing = p.isAutoRenewing
        p1.signature = p.signature
        return p1
    }

    private fun getPurchaseInfoBySku(sku: String): PurchaseInfo? {
        // Returns null when there is no context or no purchase for this sku.
        return paymentContext?.getPurchase(sku)?.let {
            toPurchaseInfo(it)
        }
    }

    private fun getPaymentSettings(ctx: Context): PaymentSettings? {
        logMe("getPaymentSettings()")
        val vending = "com.android.vending.BILLING"
        // Without the billing permission no settings are built, which keeps the context unset.
        if (ctx.checkCallingOrSelfPermission(vending) != PackageManager.PERMISSION_GRANTED) {
            return null
        }

        // Both subscription ids are registered, each with the value 30, so purchases under either
        // id are tracked.
        val list1 = arrayListOf(
            PaymentSettings.Subscription(SUBSCRIPTION_MONTHLY_OLD, 30),
            PaymentSettings.Subscription(SUBSCRIPTION_MONTHLY_001, 30)
        )
        val list2 = arrayListOf(IN_APP_PURCHASE)
        // Subscriptions are enabled explicitly, and the single in-app sku is registered next to
        // them; DEBUG controls the library's debug mode.
        return PaymentSettings.Builder()
            .setDebugMode(DEBUG)
            .setFeatureSubscriptionEnabled(true)
            .setSubscriptionsInformation(list1)
            .setInAppProductsSkus(list2)
            .setPaymentData(BuildConfig.PAYMENT_DATA)
            .build()
    }

    private fun logMe(s: String) {
    }

}
