package com.norrorel.sdk.factorys;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.norrorel.sdk.callbacks.OnNetworkExceptionCallback;

/**
 * <p>
 * WebViewCreator
 * Creates or receives a WebView based
 * on Context, WebViewClient and Timeout.
 * </p>
 */
public class WebViewCreator {
    /**
     * One instance per process; it keeps the context from the first initialise call and uses it
     * for every WebView it builds.
     */
    private static WebViewCreator instance;
    private WebView webView;
    private Context context;

    private WebViewCreator(Context context) {
        this.context = context;
    }

    private WebView createWebView() {
        WebView webView = new WebView(context);
        // MATCH_PARENT makes the WebView fill whichever container it is added to.
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.getSettings().setJavaScriptEnabled(true);
        return webView;
    }

    /**
     * creates or receives a WebViewCreator object
     *
     * @param context the context of the user
     */
    public static WebViewCreator initialise(Context context) {
        if (instance == null) {
            instance = new WebViewCreator(context);
        }
        return instance;
    }

    /**
     * get an android.webkit.WebView based on an WebViewClient
     *
     * @param callback a NetworkExceptionCallback
     */
    public WebView getWebView(OnNetworkExceptionCallback callback) {
        // The client is set only when the view is created. Later calls return the cached view with
        // its current client and ignore callback and timeout, so a client set afterwards by a
        // caller stays in place.
        if (this.webView == null) {
            this.webView = createWebView();
            this.webView.setWebViewClient(new MyWebViewClient(callback));
        }
        return this.webView;
    }

    /**
     * get an android.webkit.WebView based on an WebViewClient and Timeout
     *
     * @param callback a NetworkExceptionCallback
     */
    public WebView getWebView(OnNetworkExceptionCallback callback, int timeoutMillis) {
        if (this.webView == null) {
            this.webView = createWebView();
            this.webView.setWebViewClient(new MyWebViewClient(callback, timeoutMillis));
        }
        return this.webView;
    }

    /**
     * removes the inner WebView from this instance.
     * A new android.webkit.WebView can be created if a android.webkit.WebView is requested
     */
    public void removeWebView() {
        // This only drops the reference. The view stays attached to any parent it was added to
        // until that parent removes it.
        this.webView = null;
    }
}
