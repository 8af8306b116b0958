/*
 * Data holder for a reply's status code, error type and webhook timeout flag.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class Status {
    public int code;
    public String errorType;
    public boolean webhookTimedOut;

}
