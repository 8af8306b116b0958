/*
 * Top-level reply wrapper; both service calls start reading from dialog_flow_response.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class IntentResponse {

    public IntentDialogFlowResponse dialog_flow_response;

}
