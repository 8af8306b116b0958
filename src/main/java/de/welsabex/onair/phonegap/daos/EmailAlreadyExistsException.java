/*
 * Unchecked exception carrying only a detail message, so callers need not declare it.
 */
package de.welsabex.onair.phonegap.daos;

public class EmailAlreadyExistsException extends RuntimeException {
    public EmailAlreadyExistsException(String detailMessage) {
        super(detailMessage);
    }
}
