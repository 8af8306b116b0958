/*
 * Retrofit interface in which each method is a GET on a path under the country code. Each returns
 * a Bolts Task of the raw Retrofit Response, so callers get the HTTP status as well as the parsed
 * body. Every call sends a client query parameter.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.Task;

import java.util.List;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EpgApiV2 {
    @GET("{country}/stations")
    Task<Response<List<Station>>> fetchStations(@Path("country") String country, @Query("region") Integer region, @Query("client") String client);

    @GET("{country}/stations/{stationId}/programs")
    Task<Response<List<Airing>>> fetchAirings(@Path("country") String country, @Path("stationId") long stationId, @Query("date") String date, @Query("client") String client);

    @GET("{country}/stations/{stationId}/programs/{programId}")
    Task<Response<AiringDetail>> fetchAiringDetail(@Path("country") String country, @Path("stationId") long stationId, @Path("programId") long programId, @Query("client") String client);

    @GET("{country}/search")
    Task<Response<List<AiringDetail>>> fetchSearchResults(@Path("country") String country, @Query("title") String searchKey, @Query("start") String from, @Query("client") String client);
}
