/*
 * Retrofit declaration of account write calls, each sent as JSON under a path that starts with the
 * country id. Every method returns a Bolts Task<Void>, so a caller only learns whether the call
 * succeeded. Four calls take a ready-made RequestBody, while savePurchases leaves serializing a
 * collection to the Retrofit converter.
 */
package de.welsabex.onair.phonegap.daos;

import bolts.Task;

import java.util.Collection;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AccountApi {

    @Headers("Content-Type: application/json")
    @POST("{countryId}/tokens")
    Task<Void> saveToken(@Path("countryId") String countryId, @Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("{countryId}/stations")
    Task<Void> saveStations(@Path("countryId") String countryId, @Body RequestBody body);

    @Headers("Content-Type: application/json")
    @POST("{countryId}/reminders")
    Task<Void> addReminder(@Path("countryId") String countryId, @Body RequestBody body);

    @HTTP(method="DELETE", path="{countryId}/reminders", hasBody = true)
    @Headers("Content-Type: application/json")
    Task<Void> deleteReminder(@Path("countryId") String countryId, @Body RequestBody body);

    /**
     * Takes the purchases themselves instead of a RequestBody, so the configured converter turns
     * the collection into JSON.
     */
    @Headers("Content-Type: application/json")
    @POST("{countryId}/purchases")
    Task<Void> savePurchases(@Path("countryId") String countryId, @Body Collection<FireUser.Purchase> body);
}
