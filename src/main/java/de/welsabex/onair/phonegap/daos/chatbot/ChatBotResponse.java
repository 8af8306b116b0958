/*
 * Holds the reply text and the broadcasts in final fields; ChatBotDataService fills one of them
 * and leaves the other null.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.List;

public class ChatBotResponse {
    public final String speech;
    public final List<Broadcast> broadcasts;

    public ChatBotResponse(String speech, List<Broadcast> broadcasts) {
        this.speech = speech;
        this.broadcasts = broadcasts;
    }
}
