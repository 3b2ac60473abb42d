// Stand-in for io.realm.OrderedRealmCollectionChangeListener: called when a result set changed or an async query arrived.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
