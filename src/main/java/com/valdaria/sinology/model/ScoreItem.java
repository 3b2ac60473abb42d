package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * One entry of PoemScore.scores: user u and score sc.
 */
public class ScoreItem extends RealmObject {
    private String u;
    /**
     * A string. Convert it before comparing scores.
     */
    private String sc;

    public ScoreItem() {
    }

    public String getU() {
        return u;
    }

    public String getSc() {
        return sc;
    }
}
