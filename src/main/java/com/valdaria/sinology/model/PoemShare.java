/*
 * Holds one share record, filled by the setters or by a JSON parser matching field names. For that
 * reason user_name and userPic keep the server's spelling of the keys. Being Serializable lets the
 * whole record go into a Bundle, and every field type here is serializable too.
 */
package com.valdaria.sinology.model;

import java.io.Serializable;

/**
 * 诗词分享，一条分享记录；作为 Serializable 放入 Bundle 的 "share" 传给详情页
 */
public class PoemShare implements Serializable {
    private String id;
    private String user_name;
    private String pid;
    /**
     * Epoch time in milliseconds, as the server sends it (a JSON number read as Double).
     */
    private Double cdate;
    private String content;
    private String vurl;
    private String nickname;
    private String userPic;
    /**
     * Both counts are ints that default to 0 when the JSON lacks their key.
     */
    private int rcount;
    private int lcount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Returns null when the server omitted cdate; callers convert with longValue() before using it
     * as milliseconds.
     */
    public Double getCdate() {
        return cdate;
    }

    public void setCdate(Double cdate) {
        this.cdate = cdate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVurl() {
        return vurl;
    }

    public void setVurl(String vurl) {
        this.vurl = vurl;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserPic() {
        return userPic;
    }

    public void setUserPic(String userPic) {
        this.userPic = userPic;
    }

    public int getRcount() {
        return rcount;
    }

    public void setRcount(int rcount) {
        this.rcount = rcount;
    }

    public int getLcount() {
        return lcount;
    }

    public void setLcount(int lcount) {
        this.lcount = lcount;
    }
}
