// Stand-in for io.realm.RealmMigration: run by Realm.migrateRealm when the schema version rises.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
