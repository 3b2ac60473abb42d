package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A dynasty of the library index; t matches Sinology.dynasty.
 */
public class Dynasty extends RealmObject {
    /**
     * Primary key: each dynasty t is stored once.
     */
    @PrimaryKey
    private String t;

    public Dynasty() {
    }

    public String getT() {
        return t;
    }
}
