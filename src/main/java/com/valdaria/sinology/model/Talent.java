package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user of the talent list and the number of works studied.
 */
public class Talent extends RealmObject {
    /**
     * One row per user. studyCount defaults to 0.
     */
    @PrimaryKey
    private String user;
    private int studyCount;

    public Talent() {
    }

    public String getUser() {
        return user;
    }

    public int getStudyCount() {
        return studyCount;
    }
}
