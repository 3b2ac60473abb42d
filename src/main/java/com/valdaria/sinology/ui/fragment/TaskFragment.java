/*
 * Shows the level map for the signed-in account, keeps it scrolled to the current level, and opens
 * a level dialog when an unlocked level is tapped. updateData reads the account's current level
 * (taskIndex) and progress inside it (taskSubIndex). It must run after onCreateView, because it
 * drives taskView. doTask then reads the level's poems from a per-user store and poem details from
 * a shared store, and builds per-poem score text for the dialog. A looping background track plays
 * while the page is visible and is paused while a level dialog is open.
 */
package com.valdaria.sinology.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Game;
import com.valdaria.sinology.model.GamePoem;
import com.valdaria.sinology.model.RealmInteger;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyAccount;
import com.valdaria.sinology.ui.LoginActivity;
import com.valdaria.sinology.widget.DeDailog;
import com.valdaria.sinology.widget.TaskView;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import util.DataOperator;
import util.LogUtils;
import util.PassGamePlay;

public class TaskFragment extends BaseFragment {
    /**
     * Size of the task button array, which mOnClickListener searches linearly.
     */
    static final int btnCount=24;
    private final static String TAG=TaskFragment.class.getName();

    Button[] task=new Button[btnCount];
    TaskView taskView;
    /**
     * Zero-based index of the account's current level, copied from the account in updateData;
     * levels above it are rejected by the touch handler.
     */
    int taskIndex=0;
    /**
     * Zero-based index of the poem being played inside the current level; poems after it are shown
     * as unfinished.
     */
    int taskSubIndex=0;

    protected Realm realm;
    private PassGamePlay bgplay;

    //根据被点击的按钮找到对应关卡
    private View.OnClickListener mOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // If the clicked view is not in the array, pos stays 0 and level 1 opens.
            int pos=0;
            for(int i=0;i<btnCount;i++){
                if(task[i]==v){
                    pos=i;
                    break;
                }
            }
            doTask(pos);
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        new Handler().postDelayed(new Runnable(){
            public void run() {
                // The page may have been detached during the delay, so there is no context to use.
                if(getContext() == null) return;
                WindowManager wm=(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
                int cY=(int)taskView.getCurrentY(taskIndex);
                int Y=0;
                int height=wm.getDefaultDisplay ().getHeight();
                // Centres the current level on screen, e.g. height 1920 and cY 600 gives -360,
                // clamped to 0; cY 2400 gives 1440.
                if(cY<height) {
                    Y=cY-height/2;
                    if(Y<0)Y=0;
                }else {
                    Y=cY-height/2;
                }
                scrollView.scrollTo(0,Y);
                LogUtils.d(TAG, "scrollView Height %d", scrollView.getHeight());
                LogUtils.d(TAG, "关卡:%f", taskView.getCurrentX(taskIndex));

            }
        }, 1000);   //1000ms后滚动到当前关卡
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bgplay=new PassGamePlay(getActivity());
        bgplay.playRecord("pgRecord/task_bg.mp3",true);
    }
    private ScrollView scrollView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_task,null);

        taskView=(TaskView)view.findViewById(R.id.task_cloud);
        // Taps that the map itself detects take the same path as taps from the touch listener.
        taskView.setTaskListener(new TaskView.TaskListener() {
            @Override
            public void doTask(int pos) {
                TaskFragment.this.doTask(pos);
            }
        });
        scrollView= (ScrollView) view.findViewById(R.id.scrollViewId);
        scrollView.setFocusable(true);
        taskView.setOnTouchListener(new View.OnTouchListener() {
            // Level under the finger at ACTION_DOWN, kept so that release can be matched against
            // it.
            int downTask;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pos;
                float x=event.getX();
                float y=event.getY();
                if(event.getAction()==MotionEvent.ACTION_DOWN){
                    downTask=taskView.getTask(x,y);
                }else if(event.getAction()==MotionEvent.ACTION_UP){
                    pos=taskView.getTask(x,y);
                    // A level opens only if the finger lifts on the same level it pressed, that
                    // level exists (>= 0) and is not beyond the current level.
                    if(pos>=0&&pos==downTask&&pos<=taskIndex) {
                        doTask(downTask);
                    }
                }

                // Returning false lets the map's own touch handling see every event too.
                return false;
            }
        });

        return view;
    }

    private RealmQuery<Sinology> getQueryResult(RealmQuery<Sinology> query,int nLevel){
        // Levels are stored as one-based strings, so nLevel 2 matches "3".
        return query.equalTo("level", String.valueOf(nLevel+1));
    }
    /**
     * Totals the c values of both msc lists of the user's GamePoem with this pid and returns the
     * sum as text; e.g. msc 3 and 2 plus msc1 4 gives "9".
     */
    private String getScore(String pid){
        DataOperator dataOperator=new DataOperator(getContext(),getUserName());
        RealmQuery<GamePoem> query=dataOperator.getRealm().where(GamePoem.class);
        GamePoem gamePoem=dataOperator.queryDataFirst(query.equalTo("pid",pid));
        int nScore=0;
        for(RealmInteger msc:gamePoem.getMsc()){
            nScore+=msc.getC();
        }
        for(RealmInteger msc1:gamePoem.getMsc1()){
            nScore+=msc1.getC();
        }
        String msg=nScore+"";
        dataOperator.closeRealm();
        return msg;
    }
    /**
     * Passes both the given class and GamePoem to clearRealmObj, then reloads the class from
     * txtFile in the given user's store; returns false after printing any exception.
     */
    private <E extends RealmObject> boolean LoadData(Class<E> myclass,String txtFile,String user){
        try{
            DataOperator dataOperator=new DataOperator(getContext(),user);
            dataOperator.clearRealmObj(myclass,GamePoem.class);
            dataOperator.createOrUpdateAllFromJson(myclass,txtFile);
            dataOperator.closeRealm();
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return  false;
        }
    }

    DeDailog.Builder builder;
    Game game;

    /**
     * Opens the dialog for the zero-based level pos, using a per-user store for game data and a
     * shared store for poem details; each exit path closes both.
     */
    void doTask(int pos) {
        LogUtils.d(TAG, "闯关页pos{%d}", pos);
        DataOperator dataOperator=new DataOperator(getContext(),getUserName());
        DataOperator sinologyOperator=new DataOperator(getContext());

        RealmQuery<Game> query=dataOperator.getRealm().where(Game.class);
        // Games are numbered from 1, so pos 0 looks up gamenum 1.
        game= dataOperator.queryDataFirst(query.equalTo("gamenum",pos+1));
        if(game==null) {
            // When the level is missing, the game file is reloaded for the account and the lookup
            // is tried once more.
            LoadData(Game.class, "poem/game.txt", getAccount().getUser());
            game = dataOperator.queryDataFirst(dataOperator.getRealm().where(Game.class).equalTo("gamenum", pos + 1));
        }
        if (game==null){
            new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
                    .setMessage("第"+(pos+1)+"关还没有设置古诗").setPositiveButton("确定", null)
                    .show();
            dataOperator.getRealm().close();
            sinologyOperator.getRealm().close();
            return;
        }
        RealmList<GamePoem> gps=game.getGp();
        List<Sinology> sinologyList=new ArrayList<>();
        int nTaskLen=gps.size();
        if(gps.size()<1) {
            new AlertDialog.Builder(getActivity()).setTitle("获取数据失败")
                    .setMessage(String.valueOf(pos + 1)).setPositiveButton("确定", null)
                    .show();
            dataOperator.getRealm().close();
            sinologyOperator.getRealm().close();
            return;
        }

        for(GamePoem gp:gps){
            // Poem details are kept in the same order as the game's poem list, so index i matches
            // mScores[i].
            Sinology sinology=sinologyOperator.queryDataFirst(sinologyOperator.getRealm().where(Sinology.class).equalTo("pid",gp.getPid()));
            sinologyList.add(sinology);
        }

        String[] mScores=new String[nTaskLen];

        // For the current level with taskSubIndex 1 and three poems, this gives score, score, then
        // "未完成"; other levels show a score for every poem.
        for(int i = 0; i<gps.size(); i++){
            if(pos==taskIndex){
                if(i>taskSubIndex)//超过完成的
                    mScores[i]="未完成";
                else if(i==taskSubIndex) //挑战中的
                    mScores[i]=getScore(gps.get(i).getPid());
                else
                    mScores[i]=getScore(gps.get(i).getPid())+"";
            }else{
                mScores[i]=getScore(gps.get(i).getPid());
            }
        }

        builder = new DeDailog.Builder(getActivity());
        // The last argument is 1 only when the chosen level is the current one.
        builder.setData(sinologyList,mScores,taskSubIndex,pos==taskIndex?1:0);
        builder.setTaskIndex(this.taskIndex);
        // One-based number of the next level, e.g. pos 0 gives 2.
        builder.setNextTaskIndex(pos+1+1);

        builder.setBgMusic(false);
        DeDailog mydailog= builder.create();

        // Music stops while the dialog shows and restarts when it closes.
        mydailog.setDialogStatusListeiner(new DeDailog.DialogStatusListeiner() {
            @Override
            public void show() {
                bgplay.pause();
            }

            @Override
            public void dismiss() {
                bgplay.start();
            }
        });
        mydailog.show();

        // Both stores are closed here, as on the early returns above.
        dataOperator.getRealm().close();
        sinologyOperator.getRealm().close();
    }

    @Override
    public void updateData() {
        // Without an activity there is no context to build the stores from.
        if(getActivity()==null) return;
        DataOperator dataOperator=new DataOperator(getContext(),getUserName());
        DataOperator sinologyOperator=new DataOperator(getContext());

        try {
            SinologyAccount sinologyAccount=getUser();
            // With no signed-in account, the user goes to the login page and this page's activity
            // closes.
            if (sinologyAccount==null&&getActivity()!=null){
                //打开登录窗口
                startActivity(new Intent(getActivity(),LoginActivity.class));
                //关闭内容页
                getActivity().finish();
                return;
            }

            //若切换账号，则需要更新关卡最大个数（总关卡）
            if(taskIndex!=sinologyAccount.getTaskIndex()) {
                taskIndex=sinologyAccount.getTaskIndex();
                //读取subCount个数
                RealmQuery<Game> query = dataOperator.getRealm().where(Game.class);
                // Loads the new current level's game and stores its poem count as the account's
                // sub-level count; an empty list leaves the count as it was.
                Game game = dataOperator.queryDataFirst(query.equalTo("gamenum", taskIndex + 1));
                if(game!=null){
                    RealmList<GamePoem> gps=game.getGp();
                    sinologyOperator.getRealm().beginTransaction();
                    if(gps.size()>0){
                        sinologyAccount.setTaskSubCount(gps.size());
                    }
                    sinologyOperator.getRealm().commitTransaction();
                }
            }
            //跟新关卡子项
            taskSubIndex=sinologyAccount.getTaskSubIndex();
            // The map redraws around the current level.
            taskView.setCurrent(taskIndex);
        }catch (Exception e){
            // Exceptions are printed and swallowed, so the map may keep its previous level.
            e.printStackTrace();
        }finally {
            dataOperator.getRealm().close();
            sinologyOperator.getRealm().close();
        }
    }

    private SinologyAccount getUser(){
        return DataOperator.getCurrentAccount(getContext());
    }

    private String getUserName(){
        // Returns an empty user name when nobody is signed in.
        if(getUser()==null)return "";
        return getUser().getUser();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView, so taskView and scrollView exist.
        updateData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.i(TAG, "setUserVisibleHint=" + isVisibleToUser);
        // This can be called before onCreate has made the player, so it is checked first.
        if (bgplay != null)
            if (isVisibleToUser) {
                bgplay.start();
            } else {
                bgplay.pause();
            }
    }

    @Override
    public void onPause() {
        LogUtils.i(TAG, "onPause");
        super.onPause();
        bgplay.pause();
    }

    @Override
    public void onResume() {
        LogUtils.i(TAG, "onResume");
        super.onResume();
        // Music resumes only if the page is the one the user sees.
        if(getUserVisibleHint())
            bgplay.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The looping music player made in onCreate goes with the page.
        if (bgplay.getmMediaPalyer() != null) bgplay.getmMediaPalyer().release();
        // Clears the player reference once the player has been released.
        bgplay.setmMediaPalyer(null);
        // The map's redraw thread stops with the page too.
        if (taskView != null) taskView.setDestory();
    }

}
