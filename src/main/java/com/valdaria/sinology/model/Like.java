package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A shared recording the user liked.
 */
public class Like extends RealmObject {
    /**
     * One row per liked recording, keyed by its sid.
     */
    @PrimaryKey
    private String sid;

    public Like() {
    }
}
