/*
 * Retrofit interface for two chatbot endpoints. Both are POST requests that send a JSON body with
 * fixed headers, and each yields a Bolts task of IntentResponse.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import bolts.Task;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ChatBotApi {

    @Headers({
            "Content-Type: application/json",
            "x-auth-token: YOUR_AUTH_TOKEN"
    })
    @POST("events")
    Task<IntentResponse> getEvent(@Body RequestBody body);

    @Headers({
            "Content-Type: application/json",
            "x-auth-token: YOUR_AUTH_TOKEN"
    })
    @POST("detect/intents")
    Task<IntentResponse> getIntent(@Body RequestBody body);
}
