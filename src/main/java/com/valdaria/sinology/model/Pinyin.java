package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * The pinyin of one character of a record.
 */
public class Pinyin extends RealmObject {
    /**
     * Its position in Record.ps matches the character's index in Record.txt.
     */
    private String p;

    public Pinyin() {
    }

    public String getP() {
        return p;
    }
}
