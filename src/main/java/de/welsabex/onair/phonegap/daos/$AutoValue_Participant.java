/*
 * Immutable value object behind Participant: a non-null list of persons plus an optional title.
 * equals and hashCode cover both fields, comparing persons directly and title with a null check.
 */
package de.welsabex.onair.phonegap.daos;

import java.util.List;

abstract class $AutoValue_Participant extends Participant {

    private final List<Person> persons;
    private final String title;

    $AutoValue_Participant(
            final List<Person> persons,
            final String title) {
        // A null persons list throws here, which is why equals and hashCode can use it without a
        // null check.
        if (persons == null) {
            throw new NullPointerException("Null persons");
        }
        this.persons = persons;
        this.title = title;
    }

    @Override
    public List<Person> persons() {
        return persons;
    }

    @Override
    public String title() {
        return title;
    }

    @Override
    public String toString() {
        return "Participant{"
                + "persons=" + persons + ", "
                + "title=" + title
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof Participant) {
            Participant that = (Participant) o;
            // Any Participant is accepted. The persons lists are compared with List.equals, so
            // order and every element must match.
            return (this.persons.equals(that.persons()))
                    && ((this.title == null) ? (that.title() == null) : this.title.equals(that.title()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes persons and then title with the 1000003 multiply-XOR scheme; a null title adds 0.
        int h = 1;
        h *= 1000003;
        h ^= persons.hashCode();
        h *= 1000003;
        h ^= (title == null) ? 0 : title.hashCode();
        return h;
    }

}
