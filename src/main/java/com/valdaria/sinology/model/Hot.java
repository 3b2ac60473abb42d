package com.valdaria.sinology.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A work of the hot list and how often it was read.
 */
public class Hot extends RealmObject {
    /**
     * One row per pid. count is that work's reading tally.
     */
    @PrimaryKey
    private String pid;
    private String name;
    private int count;

    public Hot() {
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
