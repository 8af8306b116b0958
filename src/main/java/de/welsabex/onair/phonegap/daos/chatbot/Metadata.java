package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.List;

/**
 * Data holder for the metadata of a Result: the intent's id and name, webhook usage flags kept as
 * strings, and the context lists.
 */
public class Metadata {

    public List<String> contexts = null;
    public String intentId;
    public List<Object> inputContexts = null;
    public String intentName;
    public String webhookForSlotFillingUsed;
    public String webhookUsed;
    public List<Object> outputContexts = null;

}
