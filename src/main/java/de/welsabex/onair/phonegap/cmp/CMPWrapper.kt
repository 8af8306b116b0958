/*
 * Wraps the consent manager SDK in one process-wide singleton. init reads four string resources,
 * creates the single CMPManager and asks it to check and open the consent layer; most SDK calls
 * are skipped until that manager exists. Lifecycle events are forwarded only for the activity last
 * registered through setActivity. The consent string and show-tracking values (time, app start
 * count, this-run flag) live in default shared preferences, and dialog clicks are routed to
 * subscription, privacy and analytics helpers.
 */
package de.welsabex.onair.phonegap.cmp

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.IntDef
import androidx.core.content.edit
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import de.welsabex.onair.phonegap.ContextProvider
import de.welsabex.onair.phonegap.OnAirApplication
import de.welsabex.onair.phonegap.R
import de.welsabex.onair.phonegap.activities.OnAirActivity
import de.welsabex.onair.phonegap.activities.SubscriptionActivity
import de.welsabex.onair.phonegap.analytics.AppAnalytics
import de.welsabex.onair.phonegap.fragments.CmpDialogFragment
import de.welsabex.onair.phonegap.helpers.IntentUtils
import de.welsabex.onair.phonegap.iab.IABWrapper
import de.welsabex.onair.phonegap.iab.LicenceManager
import de.welsabex.onair.phonegap.util.Helper
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlin.jvm.JvmStatic
import net.norrorel.cm_sdk_android_v3.CMPManager
import net.norrorel.cm_sdk_android_v3.CMPManagerDelegate
import net.norrorel.cm_sdk_android_v3.ConsentLayerUIConfig
import net.norrorel.cm_sdk_android_v3.OnClickLinkCallback
import net.norrorel.cm_sdk_android_v3.UrlConfig

object CMPWrapper {

    /**
     * Restricts the Int returned by init and initInternal to the three constants below; with
     * SOURCE retention this is only checked by lint, not at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(
        INIT_DONE,
        INIT_FAILED_PARAMS_INVALID,
        INIT_FAILED_ALREADY_RUNNING
    )
    annotation class InitState

    @InitState
    const val INIT_DONE: Int = 0
    @InitState
    const val INIT_FAILED_PARAMS_INVALID: Int = 1
    @InitState
    const val INIT_FAILED_ALREADY_RUNNING: Int = 2

    private const val TAG = "CMPWrapper"
    private const val SHOW_LOG = false

    /**
     * The show time is stored as a string of epoch milliseconds, not as a long, and is parsed back
     * in getLastDateCmpToolWasShown.
     */
    private const val CMP_TOOL_SHOWN_TIME = "IABConsent_CMPToolShownTime"
    private const val CMP_TOOL_SHOWN_APP_START_COUNT = "IABConsent_CMPToolShownAppStartCount"
    private const val CMP_TOOL_WAS_SHOWN_ON_APP_START = "IABConsent_CMPToolWasShownOnAppStart"

    /**
     * Holds the last non-blank consent string delivered by the SDK delegate; initInternal only
     * reads it for logging.
     */
    private const val CMP_DATA_STRING = "PIT_cmp_data_string"

    /**
     * Weak so that holding it does not keep a destroyed activity alive; the lifecycle methods
     * compare against it by identity.
     */
    private var activityRef: WeakReference<Activity?>? = null

    /**
     * Stays null until initInternal creates it; its presence is the only readiness test
     * (isConsentToolReady), and nothing here resets it.
     */
    private var cmpManager: CMPManager? = null
    /**
     * Overwritten on every initInternal call and written to preferences by onCmpShown.
     */
    private var appStartCount: Long = 0
    /**
     * Passed to CmpDialogFragment when showConsentToolNative opens the native dialog.
     */
    private var showCloseButton = false

    private val cmpManagerDelegate: CMPManagerDelegate = object : CMPManagerDelegate {
        override fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>) {
            logMe("didReceiveConsent: consent = $consent, jsonObject = soon")
            // A blank consent returns early, so the previously stored string is kept rather than
            // cleared.
            val cmpData: String = consent.takeIf { it.isNotBlank() }?: return
            val ctx = ContextProvider.getAnyContext()
            logMe("Cmp save cmp data")
            val p = PreferenceManager.getDefaultSharedPreferences(ctx)
            p.edit {
                putString(CMP_DATA_STRING, cmpData)
            }
        }

        override fun didReceiveError(error: String) {
            logMe("didReceiveError: error = $error")

            // The SDK error text becomes the analytics action, with "CMPError" as the label.
            cmpOnTrackEvent("app_action", error, "CMPError")
        }

        override fun didShowConsentLayer() {
            logMe("didShowConsentLayer")
        }

        override fun didCloseConsentLayer() {
            logMe("didCloseConsentLayer")
        }
    }

    private val onLinkClickedListener: OnClickLinkCallback = object : OnClickLinkCallback {
        // Returns true for every url after logging; no url is opened here.
        override fun onClickLink(url: String): Boolean {
            logMe("onLinkClicked(), url = $url")
            return true
        }
    }

    @JvmStatic
    @InitState
    fun init(
        ctx: Context,
        showCloseBtn: Boolean,
        appStartCount: Long
    ): Int {
        val appName = ctx.getString(R.string.cmp_app_name)
        val domain = ctx.getString(R.string.cmp_domain)
        val language = ctx.getString(R.string.cmp_language)
        val id = ctx.resources.getString(R.string.cmp_app_id)
        // Any blank resource stops init before initInternal runs, so no state is changed and no
        // manager is created.
        if (appName.isBlank() || domain.isBlank() || language.isBlank() || id.isBlank()) {
            return INIT_FAILED_PARAMS_INVALID
        }

        return initInternal(ctx, id, domain, appName, language, showCloseBtn, appStartCount)
    }

    @JvmStatic
    fun isCMPToolVisible(ctx: Context):Boolean {
        // Only a FragmentActivity has a fragment manager that can host the dialog; any other
        // context reports false.
        if (ctx is FragmentActivity) {
            return CmpDialogFragment.hasInstance(ctx.supportFragmentManager)
        }

        return false
    }

    @JvmStatic
    fun showConsentToolNative(act: FragmentActivity) {
        logMe("showConsentToolNative")
        // Skips when the app is in the background or the activity is finishing or destroyed.
        if (!Helper.isInForeground() || act.isDestroyed || act.isFinishing) {
            logMe("App not up, skip it")
            return
        }

        val licenceManager = IABWrapper.getInstance(act).licenceManager
        val licenceState = licenceManager.currentLicenceState
        // The native dialog is offered only in the Free licence state; any other state returns
        // without showing it.
        if (LicenceManager.LicenceState.Free != licenceState) {
            logMe("NO paymentData available or Sub found")
            return
        }

        // Prevents a second dialog instance from being added on top of a visible one.
        if (CmpDialogFragment.hasInstance(act.supportFragmentManager)) {
            logMe("NativeCmpFragment already visible")
            return
        }

        CmpDialogFragment.show(act.supportFragmentManager, showCloseButton)
    }

    @JvmStatic
    fun showConsentToolSdk(
        act: FragmentActivity,
        initIfNotReady: Boolean = false
    ) {
        logMe("showConsentToolSdk")
        if (!Helper.isInForeground() || act.isDestroyed || act.isFinishing) {
            logMe("App not up, skip it")
            return
        }

        if (!isConsentToolReady()) {
            if (!initIfNotReady) {
                logMe("Need to call init() first")
                return
            }

            // Falls back to no close button and zero app starts when the config or settings
            // manager is null.
            val isShowButton = OnAirApplication.getAppConfig()?.showCMPCloseButton()?: false
            val appNumber = OnAirApplication.getSettingsManager()?.numberOfAppStarts?: 0L
            init(act, isShowButton, appNumber)
        }

        // The completion callback is empty, so the result of forceOpen is ignored.
        cmpManager?.forceOpen(false) {
        }

        // Any native consent dialog is closed right after the SDK layer is requested.
        closeConsentTool(act)
    }

    @JvmStatic
    fun closeConsentTool(act: FragmentActivity) {
        logMe("Close cmp fragment")
        CmpDialogFragment.closeInstance(act.supportFragmentManager)
    }


    @JvmStatic
    fun wasShownToday(): Boolean {
        val lastShowTime = getLastDateCmpToolWasShown(ContextProvider.getAnyContext())
        lastShowTime?.run {
            val nowDate = Date()
            // Compares day-month-year strings in the default time zone, so a show at 23:59 checked
            // at 00:01 the next day yields false.
            val sdf = SimpleDateFormat("dd-MM-yyyy")
            return sdf.format(nowDate) == sdf.format(this)
        }

        return false
    }

    @JvmStatic
    fun needShowConsentTool(): Boolean {
        logMe("needShowConsentTool")
        if (!isConsentToolReady()) {
            logMe("Need to call init() first")
            return false
        }

        val userStatus = cmpManager?.getUserStatus()
        if (userStatus != null) {
            logMe("needShowConsentTool(), userStatus = " + userStatus.hasUserChoice.name)
            // True when hasUserChoice is past the first enum constant; a null status falls through
            // to true below.
            return userStatus.hasUserChoice.ordinal > 0
        }

        logMe("needShowConsentTool(), no user status found")
        return true
    }

    @JvmStatic
    fun onCmpShown() {
        // Without an application context nothing is recorded.
        ContextProvider.getApplicationContext()?.let {
            setShownThisAppRun(it, true)
            setLastDateCmpToolWasShown(it, Date())
            // Stores the count from the most recent initInternal call, not a freshly read value.
            setLastAppStartCmpToolWasShown(it, appStartCount)
        }
    }

    @JvmStatic
    fun onUserRejectAllClicked(){
        logMe("onUserRejectAllClicked")
        if (!isConsentToolReady()) {
            logMe("Need to call init() first")
            return
        }

        cmpManager?.rejectAll {
            logMe("onUserRejectAllClicked, callback")
        }
    }

    @JvmStatic
    fun onUserAcceptAllClicked() {
        logMe("onUserAcceptAllClicked")
        if (!isConsentToolReady()) {
            logMe("Need to call init() first")
            return
        }

        cmpManager?.acceptAll {
            logMe("onUserAcceptAllClicked, callback")
        }
    }

    @JvmStatic
    fun onUserShowSubscriptionClicked() {
        logMe("onUserShowSubscriptionClicked")
        triggerOnShowSubscriptionClicked()
    }

    @JvmStatic
    fun onUserShowSubscriptionFaqClicked() {
        logMe("onUserShowSubscriptionFaqClicked")
        triggerOnShowSubscriptionFaqClicked()
    }

    @JvmStatic
    fun onUserShowPrivacyClicked() {
        logMe("onUserShowPrivacyClicked")
        triggerOnShowPrivacyClicked()
    }

    @JvmStatic
    fun cmpOnTrackEvent(
        event: String, action: String, label: String
    ) {
        logMe("cmpOnTrackEvent, event = $event, action = $action, label = $label")
        triggerOnTrackEvent(event, action, label)
    }


    @JvmStatic
    fun setActivity(act: Activity) {
        logMe("setActivity, act = $act")
        activityRef = WeakReference<Activity?>(act)
        // Reaches the SDK only if the manager exists; initInternal also sets an activity itself
        // from ContextProvider.
        cmpManager?.setActivity(act)
    }

    @JvmStatic
    fun onActivityResumed(act: Activity) {
        logMe("onActivityResume, act = $act")
        // Identity check, so callbacks from any other activity are ignored.
        if (act === activityRef?.get()) {
            cmpManager?.onApplicationResume()
        }
    }

    @JvmStatic
    fun onActivityPaused(act: Activity) {
        logMe("onActivityPaused, act = $act")
        if (act === activityRef?.get()) {
            cmpManager?.onApplicationPause()
        }
    }

    @JvmStatic
    fun onActivityDestroyed(act: Activity) {
        logMe("onActivityDestroyed, act = $act")
        if (act === activityRef?.get()) {
            cmpManager?.onActivityDestroyed()
            // After clearing, resume, pause and destroy calls are ignored for every activity until
            // setActivity runs again.
            activityRef = null
        }
    }

    @InitState
    private fun initInternal(
        ctx: Context,
        id: String,
        serverDomain: String,
        appName: String,
        language: String,
        showCloseButton: Boolean,
        appStartCount: Long
    ): Int {
        logMe("initInternal")
        // Assigned before the already-running check, so a repeated init still updates these values
        // while returning INIT_FAILED_ALREADY_RUNNING.
        this.appStartCount = appStartCount
        this.showCloseButton = showCloseButton

        if (cmpManager != null) {
            logMe("initInternal, already running")
            return INIT_FAILED_ALREADY_RUNNING
        }

        val config = UrlConfig(id, serverDomain, language, appName)
        // Full-screen layer over a black dimmed background at 0.5 alpha; the remaining arguments
        // are passed as given.
        val uiConfig = ConsentLayerUIConfig(
            ConsentLayerUIConfig.Position.FULL_SCREEN,
            ConsentLayerUIConfig.BackgroundStyle.dimmed(0xff000000.toInt(), 0.5f),
            10.0f,
            true,
            false)

        cmpManager = CMPManager.getInstance(
            ctx,
            config,
            uiConfig,
            cmpManagerDelegate
        ).apply {
            setActivity(ContextProvider.getActivityContext() as Activity)

            setOnClickLinkCallback(onLinkClickedListener)
        }
        val userStatus = cmpManager?.getUserStatus()
        if (userStatus != null) {
            logMe(
                "userConsentStatus\n" +
                        "cmpData = " + userStatus.tcf + "\n" +
                        "hasUserChoice = " + userStatus.hasUserChoice.name
            )
        } else {
            logMe("no userConsentStatus found")
        }

        // Read only for logging; the SDK keeps its own consent state.
        val dataStr = PreferenceManager.getDefaultSharedPreferences(ctx).getString(CMP_DATA_STRING, null)
        logMe("cmpDataString found in Preferences = $dataStr")
        // Each fresh init clears the flag, so getShownThisAppRun is false until onCmpShown runs.
        setShownThisAppRun(ctx, false)

        logMe("call checkAndOpen at init with cmpManager = $cmpManager")
        cmpManager?.checkAndOpen(false) {
            logMe("checkAndOpen at init returns with isSuccess = ${it.isSuccess}")
        }

        return INIT_DONE
    }

    private fun isConsentToolReady() = cmpManager != null

    private fun triggerOnShowSubscriptionClicked() {
        // Acts only when the current activity is an OnAirActivity whose licence and user managers
        // are both non-null, then subscribes to the monthly sku.
        val activity = OnAirApplication.getCurrentActivity() as? OnAirActivity
        activity?.run {
            val licenceManager = this.licenceManager
            val userManager = this.userManager
            if (licenceManager != null && userManager != null) {
                IABWrapper.getInstance(activity).subscribe(activity, userManager.currentUser, licenceManager.skuSubMonthly)
            }
        }
    }

    private fun triggerOnShowSubscriptionFaqClicked() {
        val ctx = ContextProvider.getAnyContext()
        ctx.startActivity(SubscriptionActivity.createIntent(ctx, true, true))
    }

    private fun triggerOnTrackEvent(event: String, action: String, label: String) {
        val ctx = ContextProvider.getAnyContext()
        AppAnalytics.instance(ctx).trackEventCMP(event, action, label)
    }

    private fun triggerOnShowPrivacyClicked() {
        (ContextProvider.getContext() as? OnAirActivity)?.run {
            val url = this.mAppConfig.urlPrivacy
            IntentUtils.openUrl(this, url)
        }
    }

    @JvmStatic
    fun setShownThisAppRun(context: Context, shown: Boolean) {
        // Removing rather than writing false leaves the getter to its default of false.
        if (shown) {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean(CMP_TOOL_WAS_SHOWN_ON_APP_START, true)
            }
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                remove(CMP_TOOL_WAS_SHOWN_ON_APP_START)
            }
        }
    }

    @JvmStatic
    fun getShownThisAppRun(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(CMP_TOOL_WAS_SHOWN_ON_APP_START, false)
    }

    @JvmStatic
    fun setLastAppStartCmpToolWasShown(ctx: Context, appStarts: Long) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit {
            putLong(CMP_TOOL_SHOWN_APP_START_COUNT, appStarts)
        }
    }

    @JvmStatic
    fun getLastAppStartCmpToolWasShown(ctx: Context): Long {
        // Returns 0 when no show has been recorded.
        return PreferenceManager.getDefaultSharedPreferences(ctx).getLong(CMP_TOOL_SHOWN_APP_START_COUNT, 0L)
    }

    @JvmStatic
    fun setLastDateCmpToolWasShown(context: Context, date: Date?) {
        // A null date stores a null string, which SharedPreferences treats as removing the key.
        date?.run {
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putString(CMP_TOOL_SHOWN_TIME, "" + date.time)
            }
        }?: PreferenceManager.getDefaultSharedPreferences(context).edit {
            putString(CMP_TOOL_SHOWN_TIME, null)
        }
    }

    @JvmStatic
    fun getLastDateCmpToolWasShown(context: Context): Date? {
        // A missing key yields the "" default and so null; otherwise the stored milliseconds are
        // parsed into a Date.
        val value = PreferenceManager.getDefaultSharedPreferences(context).getString(CMP_TOOL_SHOWN_TIME, "")
        if (value != "") {
            return Date(value!!.toLong())
        }

        return null
    }

    private fun logMe(str: String) {
        // SHOW_LOG is a false constant, so every logMe call is skipped.
        if (SHOW_LOG) {
            Log.i(TAG, str)
        }
    }
}
