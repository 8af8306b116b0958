/*
 * OkHttp interceptor that fails a request before it is sent, with NoConnectivityException, when
 * the system reports no connected active network. Otherwise it passes the request on unchanged.
 * The ConnectivityManager is looked up once, at construction.
 */
package de.welsabex.onair.phonegap.daos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ConnectivityInterceptor implements Interceptor {
    private final ConnectivityManager connectivityManager;

    public ConnectivityInterceptor(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // The check runs on every request, and a null active network also counts as offline.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            throw new NoConnectivityException();
        }

        return chain.proceed(chain.request());
    }
}
