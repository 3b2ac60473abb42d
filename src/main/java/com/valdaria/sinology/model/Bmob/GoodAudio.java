/*
 * Holds one row of a Bmob table. BmobObject supplies the objectId, the timestamps and the save,
 * query and update calls, and the SDK maps the fields below to columns of the same names, so
 * renaming a field changes the column it reads and writes.
 */
package com.valdaria.sinology.model.Bmob;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

/**
 * 优秀录音的Bmob表的映射类
 */
public class GoodAudio extends BmobObject{

    String username;
    String nickname;
    String poemname;
    String pid;
    /**
     * The recording is kept as a BmobFile, a reference to an uploaded file rather than the audio
     * bytes.
     */
    BmobFile audiofile;
    /**
     * score is a primitive int, so a row without a value reads back as 0.
     */
    int score;
    String fromapp;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPoemname() {
        return poemname;
    }

    public void setPoemname(String poemname) {
        this.poemname = poemname;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public BmobFile getAudiofile() {
        return audiofile;
    }

    public void setAudiofile(BmobFile audiofile) {
        this.audiofile = audiofile;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getFromapp() {
        return fromapp;
    }

    public void setFromapp(String fromapp) {
        this.fromapp = fromapp;
    }
}
