/*
 * Holds one in-app product's listing data, filled either from explicit arguments or from a JSON
 * object. A decimal priceValue is derived from the micros amount. The JSON constructor reads each
 * key by name with org.json's opt accessors, so a missing key yields a default instead of an
 * exception.
 */
package de.welsabex.onair.phonegap.iab

import org.json.JSONObject

class SkuDetails {
    var type: String? = null
    var productId: String? = null
    var title: String? = null
    var description: String? = null
    var currency: String? = null
    var priceText: String? = null
    var price_currency_code: String? = null
    var priceValue: Double? = null
    var price_amount_micros: Double? = null
    var price: String? = null

    constructor(
        type: String?,
        productId: String?,
        title: String?,
        description: String?,
        currency: String?,
        priceText: String?,
        priceCurrencyCode: String?,
        priceAmountMicros: Double?,
        price: String?
    ) {
        this.type = type
        this.productId = productId
        this.title = title
        this.description = description
        this.currency = currency
        this.priceText = priceText
        this.price_currency_code = priceCurrencyCode
        this.price_amount_micros = priceAmountMicros
        // Micros are millionths of the currency unit, so 1990000.0 becomes 1.99; a null micros
        // amount leaves priceValue null.
        this.priceValue = if (priceAmountMicros != null) priceAmountMicros / 1000000 else null
        this.price = price
    }

    constructor(source: JSONObject) {
        type = source.optString("type")
        productId = source.optString("productId")
        title = source.optString("title")
        description = source.optString("description")
        currency = source.optString("currency")
        priceText = source.optString("priceText")
        price_currency_code = source.optString("price_currency_code")
        // optDouble returns NaN, not null, for a missing or non-numeric key, so the check below
        // passes and priceValue becomes NaN.
        price_amount_micros = source.optDouble("price_amount_micros")
        priceValue = if (price_amount_micros != null) price_amount_micros!! / 1000000 else null
        price = source.optString("price")
    }

    /**
     * Compares with "subs" ignoring case; a null type gives false.
     */
    val isSubscription: Boolean get() = "subs".equals(type, true)

    override fun toString(): String {
        return String.format(
            "%s: %s(%s) %f in %s (%s)",
            productId, title, description, priceValue, currency, priceText
        )
    }
}
