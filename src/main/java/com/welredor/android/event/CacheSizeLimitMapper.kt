/*
 * Pulls the events cache size limit out of an SDK configuration for use as an Rx map step.
 */
package com.welredor.android.event

import com.welredor.android.config.api.model.SdkConfiguration
import io.reactivex.functions.Function

internal object CacheSizeLimitMapper : Function<SdkConfiguration, Int> {
    override fun apply(configuration: SdkConfiguration): Int =
        configuration.eventsCacheSizeLimit
}
