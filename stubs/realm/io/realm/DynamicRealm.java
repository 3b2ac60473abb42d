// Stand-in for io.realm.DynamicRealm: handed to RealmMigration.migrate; the in-memory store keeps no schema to edit.
package io.realm;

public final class DynamicRealm {
    DynamicRealm() {
    }
}
