package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The text of a work: its records are the title, the author line and the lines of the poem.
 */
public class Poem extends RealmObject {
    /**
     * Holds the same value as Sinology.pid.
     */
    @PrimaryKey
    private String id;
    /**
     * Order matters: the title comes first, then the author line, then the poem's lines.
     */
    private RealmList<Record> rs;

    public Poem() {
    }

    public RealmList<Record> getRs() {
        return rs;
    }

    public String getId() {
        return id;
    }
}
