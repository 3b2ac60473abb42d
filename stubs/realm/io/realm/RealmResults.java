// Stand-in for io.realm.RealmResults: a live query result, evaluated again after each change of the store.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private final String sortField;
    private final Sort sortOrder;
    private final boolean async;
    private List<E> rows;
    private long seen = -1;

    RealmResults(RealmQuery<E> query, String sortField, Sort sortOrder, boolean async) {
        this.query = query;
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        this.async = async;
    }

    private List<E> rows() {
        Realm.Store store = query.store();
        synchronized (store) {
            if (rows == null || seen != store.version) {
                rows = query.evaluate(sortField, sortOrder);
                seen = store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /**
     * Deletes the row from the store, as the live result then no longer holds it.
     */
    @Override
    public E remove(int location) {
        // Realm's RealmResults.remove throws UnsupportedOperationException; this stub deletes the
        // row from the store instead.
        E row = get(location);
        query.store().checkInTransaction();
        query.store().remove(row);
        return row;
    }

    /**
     * Returns a new sorted result; this one keeps its order.
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmQuery.path(query.type(), fieldName);
        return new RealmResults<>(query, fieldName, sortOrder, false);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        query.store().watch(this, listener, async);
    }
}
