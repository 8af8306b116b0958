/*
 * Data holder for a named context, with its lifespan count and its parameters.
 */
package de.welsabex.onair.phonegap.daos.chatbot;

public class OutputContext {

    public String name;
    public int lifespanCount;
    public Parameters parameters;

}
