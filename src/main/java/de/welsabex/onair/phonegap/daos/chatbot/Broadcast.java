/*
 * Plain data holder for one broadcast entry as received in a webhook payload: its start and end,
 * title, subtitle, image, genres and station.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

public class Broadcast {

    public List<String> genres = null;
    public ZonedDateTime start;
    public ZonedDateTime end;
    public String title;
    public String image;
    public Object highlight;
    public String subtitle;
    public Station station;
    public int id;

}
