package com.norrorel.sdk.factorys;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.norrorel.sdk.callbacks.OnNetworkExceptionCallback;

/**
 * <p>
 * Own WebViewManager
 * builds a simple LinearLayout with a WebView, a Timeout,
 * a WebViewClient and an ExceptionCallback
 * gives the option to remove the view to create a new one.
 * </p>
 */
public class ModalLayout {

    /**
     * One instance per process; it keeps the context from the first initialise call and uses it
     * for every layout built later.
     */
    private static ModalLayout instance;
    private Context context;
    private LinearLayout layout;

    private ModalLayout(Context context) {
        this.context = context;
    }

    /**
     * Create a LinearLayout with an WebView that has an WebViewClient,
     * an ExceptionCallback and an Timeout.
     *
     * @param callback a NetworkExceptionCallback
     */
    private LinearLayout createLayout(OnNetworkExceptionCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        // The WebView comes from the shared WebViewCreator, so while that creator keeps its view,
        // every layout built here wraps the same WebView.
        layout.addView(WebViewCreator.initialise(context).getWebView(callback));
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * Create a LinearLayout with an WebView that has an WebViewClient,
     * an ExceptionCallback and an Timeout, which allows to define the Timeout.
     *
     * @param callback a NetworkExceptionCallback
     */
    private LinearLayout createLayoutWithTimeout(OnNetworkExceptionCallback callback, int timeout) {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(WebViewCreator.initialise(context).getWebView(callback, timeout));
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    /**
     * creates or receives a ModalLayout object
     *
     * @param context the context of the user
     */
    public static ModalLayout initialise(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new ModalLayout(context);
        }
        return instance;
    }

    /**
     * get a LinearLayout containing the shared WebView
     *
     * @param callback a NetworkExceptionCallback
     */
    public LinearLayout getLayout(OnNetworkExceptionCallback callback) {
        // Once built, the layout is reused. The callback of later calls is ignored until
        // removeLayout clears it.
        if (this.layout == null) {
            this.layout = createLayout(callback);
        }
        return this.layout;
    }

    /**
     * get a LinearLayout containing the shared WebView with the given Timeout
     *
     * @param callback a NetworkExceptionCallback
     */
    public LinearLayout getLayout(OnNetworkExceptionCallback callback, int timeout) {
        // The timeout, like the callback, applies only when the layout is first built.
        if (this.layout == null) {
            this.layout = createLayoutWithTimeout(callback, timeout);
        }
        return this.layout;
    }

    /**
     * removes the inner LinearLayout of this object.
     * a new LinearLayout can be created, if a layout is requested
     */
    public void removeLayout() {
        // This detaches the WebView and drops the reference held here; WebViewCreator still caches its WebView.
        if (this.layout != null) {
            this.layout.removeAllViews();
        }
        this.layout = null;
    }
}
