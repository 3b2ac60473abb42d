package com.valdaria.sinology.base;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

/**
 * Brings a stored database up to DataOperator.DATABASE_VERSION; a later schema change adds its
 * step to migrate.
 */
public class CustomMigration implements RealmMigration {

    public CustomMigration() {
    }

    /**
     * Realm calls this only when the stored version is below the configured one. An empty body is
     * correct only while the stored schema matches the model classes.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // Every version up to 3 has the tables and fields of the model classes as they are, so
        // no step from oldVersion to newVersion changes the schema.
    }
}
