/*
 * A Bmob row of one points award. The type field is a boxed Integer, so it stays null when unset.
 */
package com.valdaria.sinology.model;

import cn.bmob.v3.BmobObject;

/**
 * 积分记录的Bmob表的映射类；type 1 登录，2 练习，3 精读，4 闯关
 */
public class JiFen extends BmobObject {
    private String user;
    private Integer type;
    private int integral;

    public String getUser() {
        return user;
    }

    public Integer getType() {
        return type;
    }

    public int getIntegral() {
        return integral;
    }
}
