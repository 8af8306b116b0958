/*
 * Immutable value object behind Person, holding an image, a name and a role. Only name must be
 * non-null, so equals and hashCode compare image and role with null checks and name directly.
 */
package de.welsabex.onair.phonegap.daos;

abstract class $AutoValue_Person extends Person {

    private final String image;
    private final String name;
    private final String role;

    $AutoValue_Person(
            final String image,
            final String name,
            final String role) {
        this.image = image;
        // Rejects a null name before the object exists; image and role are stored as given,
        // including null.
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        this.role = role;
    }

    @Override
    public String image() {
        return image;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public String role() {
        return role;
    }

    @Override
    public String toString() {
        return "Person{"
                + "image=" + image + ", "
                + "name=" + name + ", "
                + "role=" + role
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Person) {
            Person that = (Person) o;
            // Any Person is accepted and compared through its accessors. Two persons with the same
            // name but a different role or image are not equal.
            return ((this.image == null) ? (that.image() == null) : this.image.equals(that.image()))
                    && (this.name.equals(that.name()))
                    && ((this.role == null) ? (that.role() == null) : this.role.equals(that.role()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes image, name and role in that order with the 1000003 multiply-XOR scheme; null
        // image or role adds 0.
        int h = 1;
        h *= 1000003;
        h ^= (image == null) ? 0 : image.hashCode();
        h *= 1000003;
        h ^= name.hashCode();
        h *= 1000003;
        h ^= (role == null) ? 0 : role.hashCode();
        return h;
    }

}
