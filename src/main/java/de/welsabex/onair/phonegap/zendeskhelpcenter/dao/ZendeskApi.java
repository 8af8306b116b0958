/*
 * Retrofit interface for the help-center and ticket endpoints. Each method returns a Task, and the
 * path values fill the URL templates relative to the client's base URL.
 */
package de.welsabex.onair.phonegap.zendeskhelpcenter.dao;

import bolts.Task;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ZendeskApi {
    /**
     * For example, language de with category 123 requests
     * api/v2/help_center/de/categories/123/sections.json.
     */
    @GET("api/v2/help_center/{language}/categories/{categoryId}/sections.json")
    Task<SectionsModel> getSections(@Path("language") String language, @Path("categoryId") String categoryId);

    @GET("api/v2/help_center/{language}/sections/{sectionId}/articles.json")
    Task<ArticlesModel> getArticles(@Path("language") String language, @Path("sectionId") String sectionId);

    /**
     * The Authorization header is supplied per call rather than fixed here.
     */
    @POST("api/v2/tickets.json")
    @Headers({"Content-Type: application/json"})
    Task<CreateTicketResultModelProxy> createTicket(@Header("Authorization") String authHeader, @Body CreateTicketModelProxy ticket);
}
