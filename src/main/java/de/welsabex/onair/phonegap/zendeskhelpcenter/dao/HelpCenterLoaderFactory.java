/*
 * Hands the single injected data service to each new loader it builds, so the sections, articles
 * and ticket loaders share one service. Each call returns a fresh loader for the given context and
 * URI.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;
import android.net.Uri;

import javax.inject.Inject;

public class HelpCenterLoaderFactory {
    @Inject
    public HelpCenterLoaderFactory(HelpCenterDataService helpCenterDataService) {
        mHelperCenterDataService = helpCenterDataService;
    }

    public HelpCenterSectionsLoader createSectionsLoader(Context context, Uri identifier) {
        return new HelpCenterSectionsLoader(mHelperCenterDataService, context, identifier);
    }

    public HelpCenterArticlesLoader createArticlesLoader(Context context, Uri identifier) {
        return new HelpCenterArticlesLoader(mHelperCenterDataService, context, identifier);
    }

    public HelpCenterCreateTicketLoader createCreateTicketLoader(Context context, Uri identifier) {
        return new HelpCenterCreateTicketLoader(mHelperCenterDataService, context, identifier);
    }

    /**
     * Assigned once in the constructor and reused by every loader created here.
     */
    private HelpCenterDataService mHelperCenterDataService;
}
