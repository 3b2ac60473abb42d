package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A work of the library; pid is the id of its Poem, dynasty_id the id of its author line.
 */
public class Sinology extends RealmObject {
    /**
     * A plain int kept apart from the primary key pid.
     */
    private int id;
    @PrimaryKey
    private String pid;
    private String name;
    private String dynasty_id;
    /**
     * level, dynasty, author, theme and grade hold the values used as keys by Level, Dynasty,
     * Author, Theme and Grade.
     */
    private String level;
    private String dynasty;
    private String author;
    private String theme;
    private String grade;

    public Sinology() {
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public String getDynasty_id() {
        return dynasty_id;
    }

    public int getId() {
        return id;
    }
}
