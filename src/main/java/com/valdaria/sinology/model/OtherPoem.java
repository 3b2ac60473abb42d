package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A lesson of one of the other readers (type t, part st); its id contains "|".
 */
public class OtherPoem extends RealmObject {
    /**
     * Primary key. t and st hold the same values as OtherType.t and OtherType.st.
     */
    @PrimaryKey
    private String id;
    private String t;
    private String st;
    /**
     * Realm lists keep insertion order, so rs keeps the lesson's lines in reading order.
     */
    private RealmList<OtherRecord> rs;

    public OtherPoem() {
    }

    public String getId() {
        return id;
    }

    public String getT() {
        return t;
    }

    public String getSt() {
        return st;
    }

    public RealmList<OtherRecord> getRs() {
        return rs;
    }
}
