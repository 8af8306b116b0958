/*
 * A list of items tagged with a key, plus a helper that orders a list of such groups and then the
 * items inside each group.
 */
package de.welsabex.tollo.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Group<TGroup, T> extends ArrayList<T>
{
    TGroup mKey;
    public Group(TGroup key, List<T> collection)
    {
        // The ArrayList constructor copies the items, so later changes to the source list do not
        // reach the group.
        super(collection);
        mKey = key;
    }

    public TGroup getKey()
    {
        return mKey;
    }

    /**
     * Groups are ordered first, then each group's items, each with its own comparator; both sorts
     * are in place.
     */
    public static <TGroup, T> void sort( List<Group<TGroup,T>> data, Comparator<Group<TGroup,T>> groupComparator, Comparator<T> itemComparator)
    {
        //sorts the groups
        Collections.sort(data, groupComparator);

        //sorts the items in the groups
        for( Group<TGroup,T> group : data )
        {
            Collections.sort(group, itemComparator);
        }
    }

}
