/*
 * Gson fills the private fields by name from each JSON object, so no setters are needed.
 */
package com.valdaria.sinology.model;

/**
 * 首页轮播图的一项，由轮播接口返回的 JSON 数组解析（Gson）。jumpType 决定点击后的动作（见 BannerUtil）。
 */
public class Banner {
    private int jumpType;
    private String poemId;

    public int getJumpType() {
        return jumpType;
    }

    public String getPoemId() {
        return poemId;
    }
}
