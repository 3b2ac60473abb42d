package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A reading note of a work: sid is the Sinology id, k one of ann, app, ft, au, v the text.
 */
public class SinologyDef extends RealmObject {
    /**
     * The key is separate from sid, so one work can have several notes.
     */
    @PrimaryKey
    private String id;
    private String sid;
    private String k;
    private String v;

    public SinologyDef() {
    }

    public String getK() {
        return k;
    }

    public String getV() {
        return v;
    }

    public String getSid() {
        return sid;
    }
}
