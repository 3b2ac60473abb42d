package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A level of the library index; c matches Sinology.level.
 */
public class Level extends RealmObject {
    /**
     * Primary key: each level value c is stored once.
     */
    @PrimaryKey
    private String c;

    public Level() {
    }

    public String getC() {
        return c;
    }
}
