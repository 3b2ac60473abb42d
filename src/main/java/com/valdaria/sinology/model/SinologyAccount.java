/*
 * A Realm row of an account keyed by user. Several rows may exist, and only state decides which
 * one is current. user and token have no setters here and are only read back. bestScore,
 * studyCount and the three task counters are plain ints that start at 0 on a new row. Every setter
 * changes a managed row, so it needs an open Realm write transaction.
 */
package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The signed-in account; state 1 or more marks the current one.
 */
public class SinologyAccount extends RealmObject {
    @PrimaryKey
    private String user;
    private String nickname;
    private String token;
    /**
     * A state of 0 or below marks a stored account that is not the current one.
     */
    private int state;
    private int bestScore;
    private int studyCount;
    private int taskIndex;
    private int taskSubIndex;
    private int taskSubCount;

    public SinologyAccount() {
    }

    public String getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getNickname() {
        return nickname;
    }

    public int getState() {
        return state;
    }

    public int getBestScore() {
        return bestScore;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public int getTaskIndex() {
        return taskIndex;
    }

    public int getTaskSubIndex() {
        return taskSubIndex;
    }

    public int getTaskSubCount() {
        return taskSubCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
    }

    public void setTaskIndex(int taskIndex) {
        this.taskIndex = taskIndex;
    }

    public void setTaskSubIndex(int taskSubIndex) {
        this.taskSubIndex = taskSubIndex;
    }

    public void setTaskSubCount(int taskSubCount) {
        this.taskSubCount = taskSubCount;
    }
}
