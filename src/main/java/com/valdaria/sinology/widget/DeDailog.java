/*
 * Builds and shows a task dialog that lists a level's poems, shows a progress bar with the
 * player's score, and starts the poem game when an item or the next-task button is tapped. The
 * Builder's setters must run before create(), because create() reads the stored list, scores,
 * progress index and mode while it fills the inflated layout. The dialog itself only plays a sound
 * when shown and calls back an optional status listener. Dismissal through the close button also
 * reaches that listener.
 */
package com.valdaria.sinology.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.PassGameActivity;
import com.valdaria.sinology.ui.adapter.TaskListAdapter;

import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import util.ActivityManagerUtils;
import util.DataOperator;
import util.PassGamePlay;
import util.Utils;

public class DeDailog extends Dialog {
    /**
     * Optional callback, notified on show() and when the close button dismisses the dialog.
     */
    private DialogStatusListeiner dialogStatusListeiner;
    /**
     * Plays the sound clip when the dialog is shown; only the public constructors create it.
     */
    private PassGamePlay passGamePlay;
    /**
     * Chooses which clip show() plays: the pass clip when true, the task-window clip otherwise.
     */
    private boolean isBgMusic;

    public DeDailog(Context context) {
        super(context);
        this.passGamePlay = new PassGamePlay(context);
    }

    protected DeDailog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public DeDailog(Context context, int themeResId) {
        super(context, themeResId);
        this.passGamePlay = new PassGamePlay(context);
    }

    @Override
    public void show() {
        super.show();
        // When the pass clip is wanted but no player exists, it returns early, so the listener's
        // show() is not called either.
        if (this.isBgMusic) {
            if (this.passGamePlay == null)
                return;
            this.passGamePlay.playRecord("pgRecord/pass_task.mp3");
        } else {
            this.passGamePlay.playRecord("pgRecord/task_window.mp3");
        }
        if (this.dialogStatusListeiner != null) {
            this.dialogStatusListeiner.show();
        }
    }

    public boolean isBgMusic() {
        return this.isBgMusic;
    }

    public void setBgMusic(boolean isBgMusic) {
        this.isBgMusic = isBgMusic;
    }

    public void setDialogStatusListeiner(DialogStatusListeiner dialogStatusListeiner) {
        this.dialogStatusListeiner = dialogStatusListeiner;
    }

    public interface DialogStatusListeiner {
        void dismiss();

        void show();
    }

    /**
     * Collects task data through setters and turns it into a configured DeDailog in create(); its
     * fields hold that state between the calls.
     */
    public static class Builder {
        List<Sinology> list = new ArrayList();
        DeDailog dialog;
        RecyclerView mPoemList;
        ImageView closeImg;
        TextView mTotal;
        LinearLayout nextTask;
        TaskListAdapter tasklistAdapter;
        /**
         * Per-poem scores as numeric strings, indexed like list; create() parses them, so a
         * non-number throws NumberFormatException.
         */
        String[] result;
        private Context context;
        DataOperator dataOperator;
        DataOperator dataOperatorBackup;
        int size;
        /**
         * Index of the poem the player has reached in the current task; earlier poems count as
         * done.
         */
        int subIndex = 0;
        int taskIndex;
        int nextTaskIndex;
        TextView progressDesc;
        TaskProgressView seekBar;
        /**
         * 1 means the task is still in progress; any other value is treated as passed.
         */
        int isCurrent = 0;
        boolean isBgMusic;

        public Builder(Context context) {
            this.context = context;
        }

        public DeDailog create() {
            this.dialog = new DeDailog(this.context, R.style.Dialog);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.dg_normal_new, null);
            this.dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            this.closeImg = (ImageView) layout.findViewById(R.id.close_images);
            this.mPoemList = (RecyclerView) layout.findViewById(R.id.task_list);
            this.nextTask = layout.findViewById(R.id.nextTask);
            this.mTotal = layout.findViewById(R.id.task_total);
            this.progressDesc = (TextView) layout.findViewById(R.id.task_progress_desc);
            this.seekBar = layout.findViewById(R.id.task_progress);
            // The maximum must be set before progress so the progress value is measured against
            // the poem count.
            this.seekBar.setMax(this.size);
            if (this.isCurrent == 1) {
                // Shows the poem count and how many remain, e.g. size 5 and subIndex 2 reads 5 in
                // total with 3 still needed.
                this.progressDesc.setText(String.format("共%d首诗，还差%d首可以过关", this.size, this.size - this.subIndex));
                this.seekBar.setProgress(this.subIndex);
                this.nextTask.setVisibility(View.GONE);
            } else {
                this.progressDesc.setText("恭喜你过关了!记得温故知新哦！");
                // At task index 24 the next-task button is not made visible here.
                if (this.taskIndex != 24)
                    this.nextTask.setVisibility(View.VISIBLE);
                this.seekBar.setProgress(this.size);
            }
            this.nextTask.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Builder.this.dataOperator = new DataOperator(Builder.this.context, Builder.this.getUserName());
                    // Looks up the next level by its gamenum, capping the index at 24 so no higher
                    // level is requested.
                    RealmQuery<Game> query = Builder.this.dataOperator.getRealm().where(Game.class).equalTo("gamenum", Integer.valueOf(Builder.this.nextTaskIndex <= 24 ? Builder.this.nextTaskIndex : 24));
                    Game task = Builder.this.dataOperator.queryDataFirst(query);
                    RealmList<GamePoem> list = task.getGp();
                    // With no poems in the level nothing starts and the dialog stays open.
                    if (null != list && list.size() > 0) {
                        GamePoem poem = list.get(0);
                        // The first poem's model decides the game type: "1" gives type 1, anything
                        // else 0.
                        int passGameType = "1".equals(poem.getModel()) ? 1 : 0;
                        // Closes a running game screen first so the new game does not stack on top
                        // of the old one.
                        if (Utils.isAlive(Builder.this.context, PassGameActivity.class))
                            ActivityManagerUtils.getInstance().finishActivity(PassGameActivity.class);
                        PassGameActivity.start(Builder.this.context, poem.getPid(), 1, passGameType);
                        Builder.this.dialog.dismiss();
                    }
                }
            });
            this.closeImg.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Builder.this.dialog.dismiss();
                    if (Builder.this.dialog.dialogStatusListeiner != null)
                        Builder.this.dialog.dialogStatusListeiner.dismiss();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.mPoemList.setLayoutManager(layoutManager);
            this.mPoemList.addItemDecoration(new DividerItemDecoration(this.context));
            this.tasklistAdapter = new TaskListAdapter(this.context, this.list, this.result);
            this.tasklistAdapter.setClickListener(new TaskListAdapter.ClickListener() {
                public void onClick(int position) {
                    PassGamePlay passGamePlay = new PassGamePlay(Builder.this.context);
                    passGamePlay.playRecord("pgRecord/task_window_item.mp3", false);
                    passGamePlay.start();
                    if (Utils.isAlive(Builder.this.context, PassGameActivity.class))
                        ActivityManagerUtils.getInstance().finishActivity(PassGameActivity.class);
                    // While in progress, finished poems (before subIndex) open as type 2 and the
                    // current one as type 0; taps on later poems start nothing.
                    if (Builder.this.isCurrent == 1) {
                        if (position < Builder.this.subIndex) {
                            Builder.this.doTask(position, 2);
                        } else if (position == Builder.this.subIndex) {
                            Builder.this.doTask(position, 0);
                        }
                    } else {
                        Builder.this.doTask(position, 2);
                    }
                }
            });
            this.mPoemList.setAdapter(this.tasklistAdapter);
            // Adds up the scores. While in progress only indices 0 through subIndex count, e.g.
            // scores 10,20,30,0,0 with subIndex 2 give 60; otherwise all size entries count, so
            // result must hold at least size values.
            int score = 0;
            for (int i = 0; i < this.size; i++) {
                if (this.isCurrent == 1) {
                    if (i <= this.subIndex)
                        score += Integer.parseInt(this.result[i]);
                } else {
                    score += Integer.parseInt(this.result[i]);
                }
            }
            this.mTotal.setText(score + "分");
            this.dialog.getWindow().setWindowAnimations(R.style.Dialog);
            // Touching outside the dialog does not close it, so it closes through the close button
            // or by starting a game.
            this.dialog.setCanceledOnTouchOutside(false);
            this.dialog.setBgMusic(this.isBgMusic);
            return this.dialog;
        }

        /**
         * Copies the poems into the builder's own list and takes size from it; subindex and
         * isCurrent drive progress, scoring and which items can be tapped.
         */
        public void setData(List<Sinology> list, String[] result, int subindex, int isCurrent) {
            this.list.clear();
            this.list.addAll(list);
            this.result = result;
            this.size = list.size();
            this.subIndex = subindex;
            this.isCurrent = isCurrent;
        }

        public void setTaskIndex(int taskIndex) {
            this.taskIndex = taskIndex;
        }

        private SinologyAccount getUser() {
            return DataOperator.getCurrentAccount(this.context);
        }

        private String getUserName() {
            return getUser().getUser();
        }

        public void setBgMusic(boolean flag) {
            this.isBgMusic = flag;
        }

        /**
         * Read only when the next-task button is tapped, so it can be set after create().
         */
        public void setNextTaskIndex(int index) {
            this.nextTaskIndex = index;
        }

        /**
         * Starts the game for the poem at position, passing its one-based number; type 0 maps to
         * game type 0, any other type to 1. The dialog is dismissed whether or not a game was
         * started.
         */
        private void doTask(int position, int type) {
            int passgametype = type == 0 ? 0 : 1;
            if (this.list.get(position) != null) {
                Sinology item = this.list.get(position);
                PassGameActivity.start(this.context, item.getPid(), position + 1, passgametype);
            }
            this.dialog.dismiss();
        }
    }
}
