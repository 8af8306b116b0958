/*
 * Holds the broadcast list that getIntent returns whenever the list is non-empty.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.List;

public class WebhookPayload {

    public List<Broadcast> broadcasts = null;

}
