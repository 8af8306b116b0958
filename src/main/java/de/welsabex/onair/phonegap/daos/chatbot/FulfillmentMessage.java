/*
 * Data holder that wraps the single card of a fulfillment message.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class FulfillmentMessage {

    public Card card;

}
