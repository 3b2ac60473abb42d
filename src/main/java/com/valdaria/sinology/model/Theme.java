package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A theme of the library index; c matches Sinology.theme.
 */
public class Theme extends RealmObject {
    /**
     * Primary key: each theme value c is stored once.
     */
    @PrimaryKey
    private String c;

    public Theme() {
    }

    public String getC() {
        return c;
    }
}
