package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * One line of a poem, with one pinyin entry per character (" " for punctuation).
 */
public class Record extends RealmObject {
    private String id;
    private String txt;
    /**
     * ps.get(i) is the pinyin of txt.charAt(i). For "床前，" ps has 3 entries, and the last one is "
     * ".
     */
    private RealmList<Pinyin> ps;

    public Record() {
    }

    public String getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public RealmList<Pinyin> getPs() {
        return ps;
    }
}
