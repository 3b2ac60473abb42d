// Stand-in for io.realm.RealmModel (Realm's marker interface for model classes).
package io.realm;

public interface RealmModel {
}
