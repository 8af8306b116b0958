/*
 * Reduces a connectivity status to a connected flag, where every status except NOT_CONNECTED maps
 * to true.
 */
package com.welredor.android.event

import com.welredor.android.network.NetworkConnectivityProvider
import io.reactivex.functions.Function

internal object ConnectedStatusMapper : Function<NetworkConnectivityProvider.Status, Boolean> {
    override fun apply(status: NetworkConnectivityProvider.Status): Boolean =
        status != NetworkConnectivityProvider.Status.NOT_CONNECTED
}
