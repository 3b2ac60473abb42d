// Stand-in for io.realm.RealmChangeListener: called after a commit changed the watched object.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
