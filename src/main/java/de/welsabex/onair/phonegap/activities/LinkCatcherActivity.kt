/*
 * Entry point for external VIEW links that never stays visible. onCreate and onNewIntent both run
 * the same handler. A link whose host is "subscription" starts SubscriptionActivity, and one whose
 * host is "policy" opens the consent settings through the CMP helper. Any activity it starts is
 * marked as coming from outside and gets a fresh task when the app is not in the foreground. The
 * catcher finishes itself in every case.
 */
package de.welsabex.onair.phonegap.activities

import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.util.PlatformVersion
import de.welsabex.onair.phonegap.cmp.AbstractCmpHelper

/**
 * This activity is our interceptor for all links opening app.
 *
 */
class LinkCatcherActivity : AppCompatActivity() {
    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launching intent takes the same path as later deliveries.
        onNewIntent(intent)
    }

    /**
     * Handles the deep link...
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val action = intent.action
        val uri = intent.data
        var it: Intent? = null
        // Other actions, or a VIEW intent without data, start nothing and only reach finish.
        if (Intent.ACTION_VIEW == action && uri != null) {
            val host = uri.host
            val query = uri.query
            if (!TextUtils.isEmpty(host)) {
                // Hosts match without regard to case, so "Subscription" is also accepted.
                if (host.equals(URL_FRAGMENT_SUBSCRIPTION, ignoreCase = true)) {
                    it = Intent(this, SubscriptionActivity::class.java)
                    if (query == null || query.isEmpty()) {
                        // No more extras needed.
                    } else {
                        // Only links with a query forward the whole URI string, for example a link
                        // with the query "plan=1". Without a query the activity starts with no
                        // extern data.
                        it.putExtra(EXTRA_EXTERN_DATA, uri.toString())
                    }
                } else if (host.equals(URL_FRAGMENT_PRIVACY, ignoreCase = true)) {
                    // This branch starts no activity, so `it` stays null and only finish runs
                    // afterwards.
                    val cmp = AbstractCmpHelper.getInstance()
                    cmp?.onSettingsClicked()
                }
            }
        }
        if (it != null) {
            // Outside the foreground, the target becomes the root of a new, cleared task instead
            // of landing on a stale back stack.
            if (!isInForeground) {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            it.putExtra(EXTRA_FROM_EXTERN, java.lang.Boolean.TRUE)
            startActivity(it)
        }
        // This runs on every path, including ignored intents.
        finish()
    }

    private val isInForeground: Boolean
        get() {
            // A locked keyguard returns false right away. Otherwise the result is true only when
            // this process is listed and has FOREGROUND importance, and it is false when the list
            // is null or the pid is missing.
            var result = false
            // device locked?
            if (!(getSystemService(KEYGUARD_SERVICE) as KeyguardManager).inKeyguardRestrictedInputMode()) {
                // short pause on pre-Lollipop devices
                if (!PlatformVersion.isAtLeastLollipop()) {
                    SystemClock.sleep(10)
                }

                // app in background?
                val myPid = Process.myPid()
                val processes = (getSystemService(ACTIVITY_SERVICE) as ActivityManager).runningAppProcesses
                if (processes != null) {
                    for (info in processes) {
                        if (info.pid == myPid) {
                            if (ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND == info.importance) {
                                result = true
                            }
                            // Pids are unique, so the search stops at this process either way.
                            break
                        }
                    }
                }
            }
            return result
        }

    companion object {
        private const val EXTRA_FROM_EXTERN = "fromExtern"
        private const val EXTRA_EXTERN_DATA = "url_extern_data"
        private const val URL_FRAGMENT_SUBSCRIPTION = "subscription"
        private const val URL_FRAGMENT_PRIVACY = "policy"
    }
}
