/*
 * One message of a feedback thread stored as a Bmob row; user ties the message to its account, and
 * the setters fill it before it is saved.
 */
package com.valdaria.sinology.model;

import cn.bmob.v3.BmobObject;

/**
 * 意见反馈的Bmob表的映射类；sender 为 "kefu" 的是客服的回复
 */
public class FeedBack extends BmobObject {
    /**
     * This holds the account that the thread belongs to, whichever side sent the message.
     */
    private String user;
    private String sender;
    private String receiver;
    private String content;

    public void setUser(String user) {
        this.user = user;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
