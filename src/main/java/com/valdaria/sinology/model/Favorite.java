/*
 * A Realm row keyed by pid, so each work has at most one favourite row.
 */
package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A favourite work (id is its pid).
 */
public class Favorite extends RealmObject {
    /**
     * The id must be set before the object is stored, because Realm does not let a managed row
     * change its primary key.
     */
    @PrimaryKey
    private String id;
    private String name;
    private boolean doFlag;

    public Favorite() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDoFlag(boolean doFlag) {
        this.doFlag = doFlag;
    }
}
