/*
 * Receives the ticket-creation response, whose data sits under a ticket field holding id, URL,
 * status and timestamps.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

public class CreateTicketResultModelProxy {
    private static class CreateTicketResultModel {
        public String url;
        public long id;
        public String created_at;
        public String updated_at;
        public String status;
    }

    public CreateTicketResultModel ticket;
}
