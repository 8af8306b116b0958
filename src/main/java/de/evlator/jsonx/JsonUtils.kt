package de.evlator.jsonx

import org.json.JSONObject

object JsonUtils {
    /** @return the value of [key], or [default] when it is missing or JSON null */
    @JvmStatic
    fun optString(o: JSONObject, key: String, default: String?): String? =
        if (o.isNull(key)) default else o.optString(key, default)
}
