/*
 * A Realm row for one poem inside a game level, holding the plain score and result beside the
 * heart-mode scoreHeart and resultHeart. It has no primary key, so it is reached only through the
 * gp list of its Game. The setters change a managed row, so they must run inside a Realm write
 * transaction.
 */
package com.valdaria.sinology.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A poem of a game level and the user's results in both modes; a score of -1 means not played.
 */
public class GamePoem extends RealmObject {
    private String pid;
    private String model;
    private String displayno;
    private int score;
    private int scoreHeart;
    private String result;
    private String resultHeart;
    /**
     * Each int is wrapped in a RealmInteger, because these lists hold Realm objects rather than
     * primitives.
     */
    private RealmList<RealmInteger> msc;
    private RealmList<RealmInteger> msc1;

    public GamePoem() {
    }

    public String getPid() {
        return pid;
    }

    public String getModel() {
        return model;
    }

    public String getDisplayno() {
        return displayno;
    }

    public int getScore() {
        return score;
    }

    public int getScoreHeart() {
        return scoreHeart;
    }

    public String getResult() {
        return result;
    }

    public String getResultHeart() {
        return resultHeart;
    }

    public RealmList<RealmInteger> getMsc() {
        return msc;
    }

    public RealmList<RealmInteger> getMsc1() {
        return msc1;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setResultHeart(String resultHeart) {
        this.resultHeart = resultHeart;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setScoreHeart(int scoreHeart) {
        this.scoreHeart = scoreHeart;
    }
}
