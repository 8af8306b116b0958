/*
 * Plain data holder for a card's title, subtitle and image URI.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class Card {

    public String imageUri;
    public String subtitle;
    public String title;

}
