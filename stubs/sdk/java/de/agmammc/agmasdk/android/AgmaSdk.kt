// Stand-in for the AGMA app measurement SDK (de.agmammc.agmasdk.android). It keeps the configuration
// it is given and sends nothing.
package de.agmammc.agmasdk.android

import android.content.Context
import org.json.JSONObject

class AgmaSdk private constructor() {
    data class Config(val partnerId: String)

    private var config: Config? = null

    fun setConfig(config: Config) {
        this.config = config
    }

    fun getConfig(): Config? = config

    fun onPause() {
    }

    fun didReceivePrebidRequest(request: JSONObject?) {
    }

    companion object {
        private val instance = AgmaSdk()

        fun getInstance(context: Context): AgmaSdk = instance
    }
}
