/*
 * Unchecked exception that only passes its message on to RuntimeException.
 */
package de.welsabex.onair.phonegap.daos;

public class UserNotExistException extends RuntimeException {

    public UserNotExistException(String s) {
        super(s);
    }
}
