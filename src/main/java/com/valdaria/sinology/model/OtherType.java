package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reader of the exercise page: type t, part st ("A", "B" or empty) and its caption c.
 */
public class OtherType extends RealmObject {
    @PrimaryKey
    private String id;
    private String t;
    /**
     * Empty for a reader that has no parts.
     */
    private String st;
    /**
     * The caption shown for this type and part.
     */
    private String c;

    public OtherType() {
    }

    public String getC() {
        return c;
    }

    public String getSt() {
        return st;
    }

    public String getT() {
        return t;
    }
}
