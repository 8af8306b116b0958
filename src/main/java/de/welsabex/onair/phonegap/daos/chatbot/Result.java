/*
 * Data holder for the result section of a reply; getEvent returns its speech as the welcome text.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.Map;

public class Result {

    public String action;
    public String resolvedQuery;
    public int score;
    public String source;
    public String speech;
    public Metadata metadata;
    public Map<String, String> parameters;

}
