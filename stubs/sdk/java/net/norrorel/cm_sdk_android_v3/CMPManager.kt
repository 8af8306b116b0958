// Stand-in for the consent SDK v3 (net.norrorel.cm_sdk_android_v3): CMPManager. The real SDK shows a
// vendor-served web layer; this one shows none: "opening the layer" calls the delegate's
// didShowConsentLayer, and the choice comes through acceptAll/rejectAll (or the per-id calls). The
// choice is kept in the SharedPreferences file "cm_sdk_android_v3" (keys choice, consent and the id
// sets) and the consent string also under IABTCF_TCString in the default SharedPreferences.
package net.norrorel.cm_sdk_android_v3

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import androidx.preference.PreferenceManager

class CMPManager private constructor(private val context: Context) {
    private var delegate: CMPManagerDelegate? = null
    private var onClickLinkCallback: OnClickLinkCallback? = null
    private var layerOpen = false

    private val prefs: SharedPreferences get() = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val choice: String? get() = prefs.getString(KEY_CHOICE, null)
    private fun ids(key: String): Set<String> = prefs.getStringSet(key, null) ?: emptySet()

    /** No layer is shown, so the activity and web view are not needed. */
    fun setActivity(activity: Activity) {}

    fun setWebView(webView: WebView) {}

    fun setOnClickLinkCallback(callback: OnClickLinkCallback?) {
        onClickLinkCallback = callback
    }

    fun getOnClickLinkCallback(): OnClickLinkCallback? = onClickLinkCallback

    fun getUserStatus() = UserConsentStatus(
        if (choice != null) UserChoiceStatus.CHOICE_EXISTS else UserChoiceStatus.NO_CHOICE, exportCMPInfo())

    fun getStatusForPurpose(purposeId: String) = status(PURPOSES, purposeId)

    fun getStatusForVendor(vendorId: String) = status(VENDORS, vendorId)

    private fun status(kind: String, id: String) = when {
        id in ids(kind + GRANTED) -> ConsentStatus.GRANTED
        id in ids(kind + DENIED) -> ConsentStatus.DENIED
        choice == ACCEPT_ALL -> ConsentStatus.GRANTED
        choice == REJECT_ALL -> ConsentStatus.DENIED
        else -> ConsentStatus.CHOICE_DOESNT_EXIST
    }

    fun hasUserChoice() = choice != null

    fun hasPurposeConsent(purposeId: String) = getStatusForPurpose(purposeId) == ConsentStatus.GRANTED

    fun hasVendorConsent(vendorId: String) = getStatusForVendor(vendorId) == ConsentStatus.GRANTED

    fun exportCMPInfo(): String = prefs.getString(KEY_CONSENT, null) ?: ""

    fun getAllPurposesIDs() = (ids(PURPOSES + GRANTED) + ids(PURPOSES + DENIED)).toList()

    fun getEnabledPurposesIDs() = ids(PURPOSES + GRANTED).toList()

    fun getDisabledPurposesIDs() = ids(PURPOSES + DENIED).toList()

    fun getAllVendorsIDs() = (ids(VENDORS + GRANTED) + ids(VENDORS + DENIED)).toList()

    fun getEnabledVendorsIDs() = ids(VENDORS + GRANTED).toList()

    fun getDisabledVendorsIDs() = ids(VENDORS + DENIED).toList()

    fun resetConsentManagementData() {
        prefs.edit().clear().apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(IAB_TC_STRING).apply()
    }

    fun getGoogleConsentModeStatus(): Map<String, String> =
        listOf("analytics_storage", "ad_storage", "ad_user_data", "ad_personalization")
            .associateWith { if (choice == ACCEPT_ALL) "granted" else "denied" }

    /** Opens the layer only when no choice is stored. */
    fun checkAndOpen(jumpToSettings: Boolean, completion: (Result<Unit>) -> Unit) {
        if (choice == null) {
            openLayer()
        }
        completion(Result.success(Unit))
    }

    fun checkWithServerAndOpenIfNecessary(completion: (Result<Unit>) -> Unit) = checkAndOpen(false, completion)

    fun forceOpen(jumpToSettings: Boolean, completion: (Result<Unit>) -> Unit) {
        openLayer()
        completion(Result.success(Unit))
    }

    fun openConsentLayer(completion: (Result<Unit>) -> Unit) = forceOpen(false, completion)

    fun importCMPInfo(cmpString: String, completion: (Result<Unit>) -> Unit) {
        save(prefs.edit(), choice ?: CUSTOM, cmpString)
        completion(Result.success(Unit))
    }

    fun checkIfConsentIsRequired(completion: (Boolean) -> Unit) = completion(choice == null)

    fun acceptVendors(vendorIds: List<String>, completion: (Result<Unit>) -> Unit) = decide(VENDORS, vendorIds, true, completion)

    fun rejectVendors(vendorIds: List<String>, completion: (Result<Unit>) -> Unit) = decide(VENDORS, vendorIds, false, completion)

    fun acceptPurposes(purposeIds: List<String>, updateGoogleConsentMode: Boolean, completion: (Result<Unit>) -> Unit) =
        decide(PURPOSES, purposeIds, true, completion)

    fun rejectPurposes(purposeIds: List<String>, updateGoogleConsentMode: Boolean, completion: (Result<Unit>) -> Unit) =
        decide(PURPOSES, purposeIds, false, completion)

    fun acceptAll(completion: (Result<Unit>) -> Unit) {
        save(prefs.edit().clear(), ACCEPT_ALL, CONSENT_PREFIX + ACCEPT_ALL)
        completion(Result.success(Unit))
    }

    fun rejectAll(completion: (Result<Unit>) -> Unit) {
        save(prefs.edit().clear(), REJECT_ALL, CONSENT_PREFIX + REJECT_ALL)
        completion(Result.success(Unit))
    }

    private fun decide(kind: String, ids: List<String>, grant: Boolean, completion: (Result<Unit>) -> Unit) {
        val add = kind + if (grant) GRANTED else DENIED
        val remove = kind + if (grant) DENIED else GRANTED
        val editor = prefs.edit().putStringSet(add, ids(add) + ids).putStringSet(remove, ids(remove) - ids.toSet())
        save(editor, choice ?: CUSTOM, exportCMPInfo().ifEmpty { CONSENT_PREFIX + CUSTOM })
        completion(Result.success(Unit))
    }

    private fun save(editor: SharedPreferences.Editor, choice: String, consent: String) {
        editor.putString(KEY_CHOICE, choice).putString(KEY_CONSENT, consent).apply()
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(IAB_TC_STRING, consent).apply()
        delegate?.didReceiveConsent(consent, mapOf("choice" to choice))
        closeLayer()
    }

    private fun openLayer() {
        layerOpen = true
        delegate?.didShowConsentLayer()
    }

    private fun closeLayer() {
        if (layerOpen) {
            layerOpen = false
            delegate?.didCloseConsentLayer()
        }
    }

    fun onApplicationPause() {}

    fun onApplicationResume() {}

    /** The layer goes with its activity. */
    fun onActivityDestroyed() = closeLayer()

    companion object {
        const val PREFS = "cm_sdk_android_v3"
        const val KEY_CHOICE = "choice"
        const val KEY_CONSENT = "consent"
        const val ACCEPT_ALL = "accept_all"
        const val REJECT_ALL = "reject_all"
        const val CUSTOM = "custom"
        private const val CONSENT_PREFIX = "standin-"
        private const val PURPOSES = "purposes_"
        private const val VENDORS = "vendors_"
        private const val GRANTED = "granted"
        private const val DENIED = "denied"
        private const val IAB_TC_STRING = "IABTCF_TCString"
        private var instance: CMPManager? = null

        /** One manager per application; the delegate is replaced on every call. */
        @Synchronized
        fun getInstance(
            context: Context,
            urlConfig: UrlConfig,
            uiConfig: ConsentLayerUIConfig,
            delegate: CMPManagerDelegate?
        ): CMPManager {
            val app = context.applicationContext ?: context
            return (instance?.takeIf { it.context === app } ?: CMPManager(app).also { instance = it })
                .also { it.delegate = delegate }
        }
    }
}
