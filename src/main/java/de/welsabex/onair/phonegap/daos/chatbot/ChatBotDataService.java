/*
 * Sends user text or a welcome event to the chatbot API and turns the reply into a ChatBotResponse
 * that holds either speech text or a list of broadcasts. getIntent falls back to getEvent when the
 * input is empty. Both methods fill a JSON format template with the language code and, when a user
 * is available, that user's id as sender. Conversion runs through Bolts onSuccess, so it happens
 * only when the request succeeds, and a failed request passes its error through unchanged.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import de.welsabex.onair.phonegap.Constants;
import de.welsabex.onair.phonegap.daos.FirebaseUserService;
import de.welsabex.onair.phonegap.viewholders.ChatMessageBindableModel;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.RequestBody;

import org.json.JSONObject;

@Singleton
public class ChatBotDataService {
    private ChatBotApi chatBotApi;

    /**
     * String.format fills the templates by position and inserts values as they are, so anything
     * placed inside a quoted slot must already be JSON-escaped.
     */
    private static final String BODY_INTENT_QUERY = "{\"query\": \"%s\",\"language_code\": \"%s\",\"sender_id\": \"%s\"}";
    private static final String BODY_EVENT_WELCOME = "{\"event\": {\"name\": \"WELCOME\"},\"language\": \"%s\",\"sender_id\": \"%s\"}";

    private FirebaseUserService userService;

    public List<ChatMessageBindableModel> items;

    @Inject
    public ChatBotDataService(ChatBotApi api, FirebaseUserService userService) {
        this.chatBotApi = api;
        this.userService = userService;
    }


    public Task<ChatBotResponse> getIntent(String intent) {
        if (TextUtils.isEmpty(intent)) {
            return getEvent();
        } else {
            // escape the query so it stays a valid JSON string value
            String quoted = JSONObject.quote(intent);
            // Strips the surrounding quotes that quote adds; for example, the input say "hi"
            // becomes say \"hi\" inside the template.
            String escapedIntent = quoted.substring(1, quoted.length() - 1);
            // sender_id is left empty when no user is available.
            String rawPost = String.format(BODY_INTENT_QUERY, escapedIntent, getCurrentLanguageCode(), userService.isUserAvailable() ? userService.getFirebaseUser().getUid() : "");
            return chatBotApi.getIntent(RequestBody.create(Constants.MEDIA_TYPE_JSON, rawPost))
                    .onSuccess(new Continuation<IntentResponse, ChatBotResponse>() {
                        @Override
                        public ChatBotResponse then(Task<IntentResponse> task) throws Exception {
                            QueryResult result = task.getResult().dialog_flow_response.queryResult;
                            if (result != null) {
                                // Broadcasts take precedence over fulfillment text when both are
                                // present; an empty broadcast list leaves the text.
                                if (result.webhookPayload != null && result.webhookPayload.broadcasts != null && !result.webhookPayload.broadcasts.isEmpty()) {
                                    return new ChatBotResponse(null, result.webhookPayload.broadcasts);
                                } else if (!TextUtils.isEmpty(result.fulfillmentText)) {
                                    return new ChatBotResponse(result.fulfillmentText, null);
                                }
                            }

                            // Callers get a successful task with a null result when the reply has
                            // no query result, no broadcasts and no text.
                            return null;
                        }
                    });
        }
    }

    /**
     * Maps the device locale to the code sent to the chatbot: German gives de-DE, and every other
     * language, such as French, gives en.
     */
    private String getCurrentLanguageCode() {
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("de")) {
            return "de-DE";
        } else {
            return "en";
        }
    }

    public Task<ChatBotResponse> getEvent() {
        String rawPost = String.format(BODY_EVENT_WELCOME, getCurrentLanguageCode(), userService.isUserAvailable() ? userService.getFirebaseUser().getUid() : "");
        return chatBotApi.getEvent(RequestBody.create(Constants.MEDIA_TYPE_JSON, rawPost))
                .onSuccess(new Continuation<IntentResponse, ChatBotResponse>() {
                    @Override
                    public ChatBotResponse then(Task<IntentResponse> task) throws Exception {
                        return new ChatBotResponse(task.getResult().dialog_flow_response.result.speech, null);
                    }
                });
    }
}
