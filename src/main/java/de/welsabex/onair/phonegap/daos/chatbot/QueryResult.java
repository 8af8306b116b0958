/*
 * Data holder for the result of a query. ChatBotDataService.getIntent reads only webhookPayload
 * and fulfillmentText from it and prefers a non-empty broadcast list over the text; the other
 * fields are kept as received.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.List;

public class QueryResult {

    public String queryText;
    public String action;
    public float intentDetectionConfidence;
    public String languageCode;
    public Parameters parameters;
    public List<OutputContext> outputContexts = null;
    public String fulfillmentText;
    public List<FulfillmentMessage> fulfillmentMessages = null;
    public boolean allRequiredParamsPresent;
    public Intent intent;
    public String webhookSource;
    public WebhookPayload webhookPayload;
    public DiagnosticInfo diagnosticInfo;

}
