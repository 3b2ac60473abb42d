package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * The pinyin of one character of a lesson line.
 */
public class OtherPinyin extends RealmObject {
    /**
     * Its position in OtherRecord.ps matches the character's index in txt.
     */
    private String p;

    public OtherPinyin() {
    }

    public String getP() {
        return p;
    }
}
