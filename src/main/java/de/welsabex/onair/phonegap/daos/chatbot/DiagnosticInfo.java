/*
 * Data holder for a reply's webhook latency in milliseconds.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class DiagnosticInfo {

    public int webhookLatencyMs;

}
