/*
 * A Realm row keyed by userName, giving one ranking entry per user. setUserName must be called
 * before the row is stored, because a managed row cannot change its key.
 */
package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A user of the server's talent ranking.
 */
public class NewTalent extends RealmObject {
    @PrimaryKey
    private String userName;
    private String nickName;
    private int studyCount;

    public NewTalent() {
    }

    public String getNickName() {
        return nickName;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
