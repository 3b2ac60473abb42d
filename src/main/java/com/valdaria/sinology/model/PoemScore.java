package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The best scores of a work (pid) on the server.
 */
public class PoemScore extends RealmObject {
    /**
     * Keyed by pid, so each work has one list of scores.
     */
    @PrimaryKey
    private String pid;
    /**
     * Each entry pairs a user with a score.
     */
    private RealmList<ScoreItem> scores;

    public PoemScore() {
    }

    public RealmList<ScoreItem> getScores() {
        return scores;
    }
}
