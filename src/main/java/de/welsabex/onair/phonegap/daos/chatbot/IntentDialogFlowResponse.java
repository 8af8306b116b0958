/*
 * Reply body from the chatbot: getIntent reads its queryResult, and getEvent reads the speech
 * inside result.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class IntentDialogFlowResponse {

    public String id;
    public String timestamp;
    public String lang;
    public Result result;
    public Status status;
    public String sessionId;
    public String responseId;
    public QueryResult queryResult;
    public WebhookStatus webhookStatus;

}
