package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One level of the pass game, gamenum 1 to 24, with its poems.
 */
public class Game extends RealmObject {
    /**
     * Keyed by gamenum, so each level exists once.
     */
    @PrimaryKey
    private int gamenum;
    /**
     * Realm lists keep insertion order, so gp keeps the order of the level's poems.
     */
    private RealmList<GamePoem> gp;

    public Game() {
    }

    public int getGamenum() {
        return gamenum;
    }

    public RealmList<GamePoem> getGp() {
        return gp;
    }
}
