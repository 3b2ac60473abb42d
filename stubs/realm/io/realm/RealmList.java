// Stand-in for io.realm.RealmList: the list type of to-many model fields.
package io.realm;

import java.util.ArrayList;

/**
 * Extends ArrayList, which Realm's RealmList does not, and has no managed mode.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }
}
