// Part of the account-service stand-in (AccountServer): its access to the user tree of the Realtime Database
// stand-in. Paths like "users/<uid>/stations"; values are plain Map/List/String/Long/Double/Boolean.
package stubs.servers;

public interface UserStore {
    Object get(String path);

    /** A null value removes the node. */
    void set(String path, Object value);
}
