package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One line of a lesson, with one pinyin entry per character (" " for punctuation).
 */
public class OtherRecord extends RealmObject {
    private String id;
    private String txt;
    /**
     * ps.get(i) is the pinyin of txt.charAt(i). For "春眠，" ps has 3 entries, and the last one is "
     * ".
     */
    private RealmList<OtherPinyin> ps;

    public OtherRecord() {
    }

    public String getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public RealmList<OtherPinyin> getPs() {
        return ps;
    }
}
