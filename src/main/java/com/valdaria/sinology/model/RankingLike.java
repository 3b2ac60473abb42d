/*
 * A Realm row keyed by sid, so each shared recording appears once. like is the only field with a
 * setter, so after the row is created only the like count changes, inside a write transaction.
 */
package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A shared recording of the rank list with its like count.
 */
public class RankingLike extends RealmObject {
    @PrimaryKey
    private String sid;
    private String pid;
    private String title;
    private String user;
    private String score;
    private int like;
    private String nickname;

    public RankingLike() {
    }

    public String getSid() {
        return sid;
    }

    public String getPid() {
        return pid;
    }

    public String getUser() {
        return user;
    }

    public String getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getNickname() {
        return nickname;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }
}
