package com.valdaria.sinology.service;

import android.content.Context;

import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;

import io.realm.RealmList;
import util.DataOperator;

/**
 * 闯关进度：由诗的 pid 找到它所在的关（用户 realm 中的 Game/GamePoem）。
 * 账号的 taskIndex 是当前关的下标（从 0 起，gamenum = taskIndex + 1），
 * taskSubIndex 是本关正在挑战的诗的下标，也就是本关已通过的诗数。
 */
public class GameService {
    private Context mContext;
    private String user;

    public GameService(Context context, String user) {
        this.mContext = context;
        this.user = user;
    }

    /**
     * The 0-based level of the first Game holding pid (the same Game PassGameActivity shows),
     * or -1 when no Game holds it.
     */
    public int getTaskIndexByPid(String pid) {
        return find(pid)[0];
    }

    /**
     * The taskSubIndex the account reaches by passing pid: its 0-based position in the level plus
     * one, i.e. the next poem to challenge. -1 when no Game holds pid.
     */
    public int getSubTaskIndexByPid(String pid) {
        return find(pid)[1];
    }

    /**
     * Opens its own DataOperator on this user's realm and closes it in finally on every path, so
     * each call pays one open and close. The result is {level, taskSubIndex}: a pid that is the
     * third poem of Game 4 gives {3, 3}.
     */
    private int[] find(String pid) {
        DataOperator dataOperator = new DataOperator(mContext, user);
        try {
            // Only the Game returned by queryDataFirst is searched, so a pid held by several
            // levels maps to that one.
            Game game = dataOperator.queryDataFirst(dataOperator.getRealm().where(Game.class).equalTo("gp.pid", pid));
            if (game != null) {
                RealmList<GamePoem> gp = game.getGp();
                for (int i = 0; i < gp.size(); i++) {
                    // The comparison starts from the argument, so a GamePoem with a null pid is
                    // skipped rather than throwing.
                    if (pid.equals(gp.get(i).getPid()))
                        return new int[]{game.getGamenum() - 1, i + 1};
                }
            }
            return new int[]{-1, -1};
        } finally {
            dataOperator.closeRealm();
        }
    }
}
