/*
 * Data holder for the actor, genre, station, date and program values taken from a query, each
 * stored as a string next to its Original variant.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class Parameters {

    public String actor;
    public String actorOriginal;
    public String genre;
    public String genreOriginal;
    public String station;
    public String stationOriginal;
    public String date;
    public String program;
    public String programOriginal;
    public String dateOriginal;

}
