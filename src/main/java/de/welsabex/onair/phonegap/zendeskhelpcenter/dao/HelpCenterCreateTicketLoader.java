/*
 * Loader that submits a support ticket. It takes name, email, subject and comment from its URI's
 * query parameters and passes them to the data service's createTicket.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import android.content.Context;
import android.net.Uri;

import bolts.Task;

import de.welsabex.onair.phonegap.daos.DefaultLoader;

public class HelpCenterCreateTicketLoader extends DefaultLoader<CreateTicketResultModelProxy> {
    private HelpCenterDataService mDataservice;

    public HelpCenterCreateTicketLoader(HelpCenterDataService dataservice, Context context, Uri uri) {
        super(context, uri, 100);
        mDataservice = dataservice;
    }

    @Override
    public Task<CreateTicketResultModelProxy> loadInBackground() {
        if (mUri == null) {
            return Task.forResult(null);
        }
        // Absent parameters arrive as null. createTicket replaces a null comment with an empty
        // string but forwards the other values unchanged.
        final String name = mUri.getQueryParameter("name");
        final String email = mUri.getQueryParameter("email");
        final String subject = mUri.getQueryParameter("subject");
        final String comment = mUri.getQueryParameter("comment");
        return mDataservice.createTicket(name, email, subject, comment);
    }
}
