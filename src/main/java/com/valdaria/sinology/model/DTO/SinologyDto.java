/*
 * Wraps one search hit so that poem hits and reader-lesson hits can share one list. The
 * five-argument constructor serves Poem hits. The two-argument constructor fixes sType at 3 and
 * leaves poem null, authorIndex 0 and titleStyle false. Callers must choose getPoem or
 * getOtherPoem according to getsType.
 */
package com.valdaria.sinology.model.DTO;

import com.valdaria.sinology.model.OtherPoem;
import com.valdaria.sinology.model.Poem;

/**
 * 搜索结果的一项。sType 0 题目、1 作者、2 诗句命中的是 Poem，authorIndex 是题目后括号中
 * 显示的那一行（作者行）在 poem.getRs() 中的下标；sType 3 命中的是 OtherPoem（蒙学篇目）。
 * 列表须按 sType 排序，SearchRecAdapter 在每组的第一行显示 getTitle(sType)。
 */
public class SinologyDto {
    /**
     * The array is indexed by sType, so TITLES[2] is the heading of the poem-line group.
     */
    private static final String[] TITLES = {"题目", "作者", "诗句", "蒙学"};

    private int sType;
    private String pid;
    private Poem poem;
    private OtherPoem otherPoem;
    private int authorIndex;
    private boolean titleStyle;

    public SinologyDto(int sType, String pid, Poem poem, int authorIndex, boolean titleStyle) {
        this.sType = sType;
        this.pid = pid;
        this.poem = poem;
        this.authorIndex = authorIndex;
        this.titleStyle = titleStyle;
    }

    public SinologyDto(String pid, OtherPoem otherPoem) {
        this.sType = 3;
        this.pid = pid;
        this.otherPoem = otherPoem;
    }

    public static String getTitle(int sType) {
        // An sType outside 0 to 3, for example -1 or 4, gives an empty heading instead of an array
        // exception.
        if (sType < 0 || sType >= TITLES.length)
            return "";
        return TITLES[sType];
    }

    public int getsType() {
        return sType;
    }

    public String getPid() {
        return pid;
    }

    public Poem getPoem() {
        return poem;
    }

    public OtherPoem getOtherPoem() {
        return otherPoem;
    }

    public int getAuthorIndex() {
        return authorIndex;
    }

    public boolean isTitleStyle() {
        return titleStyle;
    }

}
