package de.welsabex.onair.phonegap

import android.content.Context
import java.lang.ref.WeakReference

/**
 * Helper class, to share the application context in applications, like widgets.
 *
 *
 * Call <pre>
 * ContextProvider.setContext(getApplicationContext());
</pre> * in the initialization function or in `onCreate()`,
 * as soon as you have a valid context, call one of the context getters to get a context
 * in your class.
 *
 *
 * Attention: Do not use the context, except as application
 * context in your widget.
 * <br></br>
 * Access to and setting of the contexts is synchronized.
 */
object ContextProvider {
    /**
     * Both contexts are held weakly, so the provider never keeps an Activity alive. Every getter
     * can return null once they are collected.
     */
    private var mApplicationContext: WeakReference<Context>? = null
    private var mContext: WeakReference<Context>? = null
    @JvmStatic
    @Synchronized
    fun getApplicationContext(): Context?
        /**
         * @return the context or null.
         */
        {
            // Prefers the application context and falls back to the last set context.
            var context = mApplicationContext?.get()
            if (null != context) {
                return context
            }
            context = mContext?.get()
            return context
        }
        /**
         * Set the application context of your app, a call from Application.attachBaseContext
         * you should do:
         * <pre>
         * ContextProvider.setApplicationContext(this);
        </pre> *
         * for an Activity you should do:
         * <pre>
         * ContextProvider.setApplicationContext(this.getApplicationContext());
        </pre> *
         * for a broadcast receiver you should do:
         * <pre>
         * ContextProvider.setApplicationContext(context.getApplicationContext());
        </pre> *
         *
         * @param context The application context
         */
        @JvmStatic @Synchronized fun setApplicationContext(context: Context?) {
            if (null == context) {
                return
            }
            // Replaces the reference only for a different instance. The application context also
            // becomes the fallback context while none is held.
            if (context !== mApplicationContext?.get()) {
                mApplicationContext = WeakReference(context)
                if (mContext?.get() == null) {
                    // Goes through the synchronized context setter. The lock is re-entrant, and
                    // that setter skips its own application-context step because one is now set.
                    setContext(context)
                }
            }
        }
    /**
     * No fallback to the application context here. This is null unless a context was set and is
     * still alive.
     */
    @JvmStatic
    @Synchronized
    fun getActivityContext(): Context?
        /**
         * @return the activity context or null.
         */
        = mContext?.get()
    @JvmStatic
    @Synchronized fun getContext(): Context? {
            // Reverse order of applicationContext: the last set context wins.
            var context = mContext?.get()
            if (null != context) {
                return context
            }
            context = mApplicationContext?.get()
            return context
        }
        /**
         * Set the context of your app, a call from Application.attachBaseContext
         * you should do:
         * <pre>
         * ContextProvider.setContext(this);
        </pre> *
         * for an Activity you should do:
         * <pre>
         * ContextProvider.setContext(this);
        </pre> *
         * for a broadcast receiver you should do:
         * <pre>
         * ContextProvider.setContext(context);
        </pre> *
         *
         * @param context The context
         */
        @JvmStatic @Synchronized fun setContext(context: Context?) {
            if (null == context) {
                return
            }
            if (context !== mContext?.get()) {
                mContext = WeakReference(context)
            }
            // An application context is derived only when none is held, so one set explicitly is
            // never overwritten here.
            if (mApplicationContext?.get() == null) {
                context.applicationContext?.let {
                    mApplicationContext = WeakReference(it)
                }
            }
        }
    @JvmStatic
    @Synchronized
    fun getAnyContext(): Context
        /**
         * Returns the last set context, or the application context if no context is set.
         *
         * @return the context.
         * @throws IllegalStateException if no context is available.
         */
        {
            // Same order as context, but throws instead of returning null.
            var context = mContext?.get()
            if (null != context) {
                return context
            }
            context = mApplicationContext?.get()
            if (null == context) {
                throw IllegalStateException("Missing Context")
            }
            return context
        }
}
