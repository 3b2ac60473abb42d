// Stand-in for io.realm.OrderedCollectionChangeSet (used by the app as a type only).
package io.realm;

public interface OrderedCollectionChangeSet {
}
