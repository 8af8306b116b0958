// Stand-in for the consent SDK v3 (net.norrorel.cm_sdk_android_v3): CMPManagerDelegate and
// OnClickLinkCallback.
package net.norrorel.cm_sdk_android_v3

interface CMPManagerDelegate {
    fun didReceiveConsent(consent: String, jsonObject: Map<String, Any>)
    fun didShowConsentLayer()
    fun didCloseConsentLayer()
    fun didReceiveError(error: String)
}

interface OnClickLinkCallback {
    fun onClickLink(url: String): Boolean
}
