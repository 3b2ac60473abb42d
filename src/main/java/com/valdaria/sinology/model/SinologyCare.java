package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * A followed work; no field of it is read.
 */
public class SinologyCare extends RealmObject {
    /**
     * Realm keeps a table for this class. Removing it changes the schema and calls for a
     * migration.
     */
    public SinologyCare() {
    }
}
