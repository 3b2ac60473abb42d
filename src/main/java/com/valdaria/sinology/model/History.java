/*
 * A Realm row keyed by pid, so each work keeps one history row; a later result with the same pid
 * can only replace it. Score and result are stored as text.
 */
package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The last recitation result of a work (id is its pid).
 */
public class History extends RealmObject {
    @PrimaryKey
    private String id;
    private String name;
    private String date;
    private String score;
    private String result;

    public History() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getResult() {
        return result;
    }
}
