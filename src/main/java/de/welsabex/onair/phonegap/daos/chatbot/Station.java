/*
 * Data holder for a broadcast's station: its title, logo and numeric id.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class Station {

    public String title;
    public String logo;
    public int id;

}
