/*
 * Builds the request body for ticket creation. The constructor wraps every input in one nested
 * Ticket, so the serialized form places subject, a requester with name and email, a comment
 * holding the body, and the tags under a single ticket field.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import java.util.List;

public class CreateTicketModelProxy {
    private static class CommentModel {
        public String body;
    }

    private static class RequesterModel {
        public String name;
        public String email;
    }

    private static class Ticket {
        private String subject;
        private RequesterModel requester;
        private CommentModel comment;
        private List<String> tags;

        public Ticket(String name, String email, String subject, String body, List<String> tags) {
            this.subject = subject;

            requester = new RequesterModel();
            requester.email = email;
            requester.name = name;

            comment = new CommentModel();
            comment.body = body;

            // The caller's list is kept by reference, not copied.
            this.tags = tags;
        }
    }

    public Ticket ticket;

    public CreateTicketModelProxy(String name, String email, String subject, String body, List<String> tags) {
        this.ticket = new Ticket(name, email, subject, body, tags);
    }
}
