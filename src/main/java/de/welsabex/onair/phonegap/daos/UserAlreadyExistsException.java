/*
 * Unchecked exception that carries only a message.
 */
package de.welsabex.onair.phonegap.daos;

public class UserAlreadyExistsException extends RuntimeException {
    public UserAlreadyExistsException(String message) {
        super(message);
    }
}
