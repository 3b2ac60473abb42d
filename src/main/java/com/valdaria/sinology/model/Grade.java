package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A grade of the library index; c matches Sinology.grade.
 */
public class Grade extends RealmObject {
    /**
     * Primary key: each grade value c is stored once.
     */
    @PrimaryKey
    private String c;

    public Grade() {
    }

    public String getC() {
        return c;
    }
}
