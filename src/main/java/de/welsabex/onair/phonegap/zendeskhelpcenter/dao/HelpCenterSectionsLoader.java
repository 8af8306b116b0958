/*
 * Loader that reads the categoryid query parameter from its URI and asks the data service for that
 * category's sections.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;
import android.net.Uri;

import bolts.Task;

import de.welsabex.onair.phonegap.daos.DefaultLoader;

public class HelpCenterSectionsLoader extends DefaultLoader<SectionsModel> {
    private HelpCenterDataService mDataservice;

    public HelpCenterSectionsLoader(HelpCenterDataService dataservice, Context context, Uri uri) {
        super(context, uri, 100);
        mDataservice = dataservice;
    }

    @Override
    public Task<SectionsModel> loadInBackground() {
        // Without a URI, the task completes with null. A missing categoryid makes loadSections
        // return null as well.
        if (mUri == null) {
            return Task.forResult(null);
        }
        final String categoryId = mUri.getQueryParameter("categoryid");
        return mDataservice.loadSections(categoryId);
    }
}
