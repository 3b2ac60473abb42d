package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A category of the library.
 */
public class Category extends RealmObject {
    /**
     * Primary key: each category value c is stored once.
     */
    @PrimaryKey
    private String c;

    public Category() {
    }
}
