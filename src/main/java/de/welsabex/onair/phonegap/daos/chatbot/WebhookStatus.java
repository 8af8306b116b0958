/*
 * Data holder for the message of a webhook status.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class WebhookStatus {

    public String message;

}
