// Stand-in for io.realm.RealmObject: the base class of the app's models; an instance is managed once a store holds it.
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient Realm.Store realmStore;
    transient boolean realmRemoved;

    /**
     * False once the object was deleted from its store; an object no store ever held stays valid.
     */
    public final boolean isValid() {
        return !realmRemoved;
    }

    public final void deleteFromRealm() {
        if (realmStore == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realmRemoved) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realmStore.checkInTransaction();
        realmStore.remove(this);
    }

    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (realmStore == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        }
        realmStore.watch(this, listener, false);
    }
}
