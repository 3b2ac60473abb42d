package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An author of the library index; c matches Sinology.author.
 */
public class Author extends RealmObject {
    @PrimaryKey
    private String c;

    /**
     * Realm needs a public no-argument constructor to build managed objects.
     */
    public Author() {
    }

    public String getC() {
        return c;
    }
}
