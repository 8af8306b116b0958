/*
 * IOException with the fixed message "no connection".
 */
package de.welsabex.onair.phonegap.daos;

import java.io.IOException;

public class NoConnectivityException extends IOException {
    public NoConnectivityException() {
        super("no connection");
    }
}
