/*
 * Data holder for an intent's name and display name as returned in a reply.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class Intent {

    public String name;
    public String displayName;

}
