/*
 * Checked exception carrying a detail message and, through the second constructor, an underlying
 * cause.
 */
package de.welsabex.onair.phonegap.daos;

public class DeserializeException extends Exception {

    public DeserializeException(String detailMessage) {
        super(detailMessage);
    }

    public DeserializeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
