/*
 * Answers SearchManager.getSearchableInfo under Robolectric from the app's own manifest. It first
 * settles which activity carries the searchable meta-data, then hands that activity's ActivityInfo
 * to SearchableInfo's non-public static parser by reflection, so the result is built as the
 * platform itself builds it.
 */
package de.welsabex.onair.phonegap.testing;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Test scope only: the device's search service, which Robolectric leaves out. Like the system, it
 * reads the searchable configuration from the manifest: the activity's own "android.app.searchable",
 * else that of the activity named by "android.app.default_searchable" (activity or application).
 */
@Implements(SearchManager.class)
public class ShadowSearchableInfo extends ShadowSearchManager {
    private static final String DEFAULT = "android.app.default_searchable";

    @Implementation
    @Override
    protected SearchableInfo getSearchableInfo(ComponentName component) {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        try {
            ActivityInfo info = pm.getActivityInfo(component, PackageManager.GET_META_DATA);
            // The fallback runs only when the activity declares no searchable configuration of its
            // own.
            if (info.metaData == null || !info.metaData.containsKey("android.app.searchable")) {
                // The activity's own default_searchable wins over the application's, and the
                // application's bundle is null when it declares no meta-data at all.
                Bundle meta = info.metaData != null && info.metaData.containsKey(DEFAULT) ? info.metaData
                        : pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String name = meta == null ? null : meta.getString(DEFAULT);
                if (name == null) {
                    return null;
                }
                // A name starting with "." is relative to the package, so ".Search" becomes the
                // package name plus ".Search"; the target is always looked up inside this app's
                // package.
                info = pm.getActivityInfo(new ComponentName(app.getPackageName(),
                        name.startsWith(".") ? app.getPackageName() + name : name), PackageManager.GET_META_DATA);
            }
            // getActivityMetaData is not public API, so it is reached by reflection; its int
            // parameter is the user id, 0 here.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, app), ClassParameter.from(ActivityInfo.class, info),
                    ClassParameter.from(int.class, 0));
        } catch (PackageManager.NameNotFoundException e) {
            // A queried activity or default target missing from the manifest gives null, the same
            // answer as for an activity with no search configuration.
            return null;
        }
    }
}
