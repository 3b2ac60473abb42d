package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * An int element of a list.
 */
public class RealmInteger extends RealmObject {
    /**
     * Lets an int sit in a RealmList. Read and write it through c.
     */
    private int c;

    public RealmInteger() {
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }
}
