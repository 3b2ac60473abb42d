package com.valdaria.sinology.model;

/**
 * 首页轮播图的一项，由轮播接口的 JSON 数组解析（Gson）：
 * {"image", "title", "jumpType", "event", "poemId"}。
 * jumpType 决定点击后的动作（见 BannerUtil），event 是该动作的参数（pid、网址、包名=内容）。
 */
public class Banner {
    private String image;
    private String title;
    private int jumpType;
    private String event;
    private String poemId;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public int getJumpType() {
        return jumpType;
    }

    public String getEvent() {
        return event;
    }

    public String getPoemId() {
        return poemId;
    }
}
