/*
 * Loader that reads the sectionid query parameter from its URI and asks the data service for that
 * section's articles.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;
import android.net.Uri;

import bolts.Task;

import de.welsabex.onair.phonegap.daos.DefaultLoader;

public class HelpCenterArticlesLoader extends DefaultLoader<ArticlesModel> {
    private HelpCenterDataService mDataservice;

    public HelpCenterArticlesLoader(HelpCenterDataService dataservice, Context context, Uri uri) {
        super(context, uri, 100);
        mDataservice = dataservice;
    }

    @Override
    public Task<ArticlesModel> loadInBackground() {
        // Without a URI, the task completes with null. A missing sectionid yields null, which
        // loadArticles also turns into a null result.
        if (mUri == null) {
            return Task.forResult(null);
        }
        final String sectionId = mUri.getQueryParameter("sectionid");
        return mDataservice.loadArticles(sectionId);
    }
}
