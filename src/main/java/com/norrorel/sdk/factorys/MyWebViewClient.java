/*
 * Reports a load timeout: each page start launches a background thread that sleeps for the timeout
 * and then calls the callback unless the page has finished or a newer load has begun.
 */
package com.norrorel.sdk.factorys;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norrorel.sdk.callbacks.OnNetworkExceptionCallback;

/**
 * custom webViewClient implementation.
 * Used to be able to create an exception if an error occur.
 */
public class MyWebViewClient extends WebViewClient {

    int timeoutMillis;
    OnNetworkExceptionCallback callback;
    boolean pageLoading = true;
    volatile int loadGeneration;


    public MyWebViewClient(OnNetworkExceptionCallback callback) {
        this(callback, 5000);
    }

    public MyWebViewClient(OnNetworkExceptionCallback callback, int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        pageLoading = true;
        // Each start bumps the counter, so older timers see a mismatch and stay silent: two quick
        // starts get generations 1 and 2, and only the second timer can fire.
        final int generation = ++loadGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(timeoutMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (pageLoading && generation == loadGeneration) {
                    callback.onErrorOccur("WebView couldn't be loaded");
                }
            }
        }).start();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        pageLoading = false;
    }
}
