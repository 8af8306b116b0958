/*
 * Holds an authentication result: account id, whether it is anonymous, and email. The fields are
 * package-private and OnAirUserService reads them directly.
 */
package de.welsabex.onair.phonegap.daos;

public class UserAuth {
    boolean anonymous;
    String email;
    String id;

    public UserAuth(final String id, final boolean anonymous, final String email) {
        this.id = id;
        this.anonymous = anonymous;
        this.email = email;
    }
}
