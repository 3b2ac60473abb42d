package com.valdaria.sinology.model;

import io.realm.RealmObject;

/**
 * Whether the shipped data was imported; a single row without a primary key.
 */
public class CommonConfig extends RealmObject {
    /**
     * Defaults to false, so a fresh row reads as not yet imported.
     */
    private boolean inited;

    public CommonConfig() {
    }

    public boolean isInited() {
        return inited;
    }

    public void setInited(boolean inited) {
        this.inited = inited;
    }
}
