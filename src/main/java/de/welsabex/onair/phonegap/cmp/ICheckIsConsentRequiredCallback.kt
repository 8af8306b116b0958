/*
 * Declares one callback that reports whether consent is required.
 */
package de.welsabex.onair.phonegap.cmp

interface ICheckIsConsentRequiredCallback {
    fun isConsentRequired(required: Boolean)
}
