/*
 * Shows a score ranking as a full-screen dialog with a transparent window. Its rows come either
 * from a list the caller passes in or from parallel name and score arrays. Callers set the rows,
 * the optional own-rank map, the pid and the user name before the dialog is shown, because
 * onViewCreated reads scores and myrank once to build the adapter and the own-rank row. Tapping
 * the next-page image asks the server for the page after pageNo for the same pid, appends a
 * non-empty answer to scores and scrolls to its first new row. The pending request's subscriber is
 * kept in nextPage so the view's teardown can drop it.
 */
package com.valdaria.sinology.ui;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.common.APIUtils;
import com.valdaria.sinology.common.NetUtil;
import com.valdaria.sinology.common.ProgressUtil;
import com.valdaria.sinology.model.DTO.OutMsg;
import com.valdaria.sinology.ui.adapter.ScoreRankDialogAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

import util.LogUtils;

public class RankingDialog extends DialogFragment {
    private static final String TAG = RankingDialog.class.getName();
    ImageView close;
    private RecyclerView ranking;
    ScoreRankDialogAdapter adapter;
    private ImageView nextImg;
    private RelativeLayout myRlt;
    private TextView orderTv, userTv, scoreTv,hintTv;
    /**
     * Own-rank row data: onViewCreated reads its "nickname" entry as text and its "score" entry as
     * a Double, and hides the row when the map is null.
     */
    Map<String,Object> myrank;
    private LinearLayout nextLyt;
    int size = 0;

    String[] users;
    String[] result;
    List<Map<String, Object>> scores = null;
    /**
     * The last page already in scores: a request asks for pageNo + 1, and the counter moves only
     * after that page arrives with rows.
     */
    int pageNo = 1;
    private String userName;
    private String pid;
    private Subscriber<OutMsg<List<Map<String, Object>>>> nextPage;

    public void setMyrank(Map<String, Object> myrank) {
        this.myrank = myrank;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // Window features must be requested before content is added, so the title bar is dropped
        // first. The match-parent size and transparent background leave the screen to
        // dlg_ranking's own drawing.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.dlg_ranking, container);
        return view;
    }

    public void setData(String[] users, String[] result) {
        this.users = users;
        this.result = result;
        // Caps the rows at five: 8 names give 5 rows, and 3 names give 3. Each of those indexes
        // must also exist in result and parse as a number, or Double.valueOf throws.
        size = users.length <= 5 ? users.length : 5;
        // These become the rows, in the form ScoreRankDialogAdapter reads.
        scores = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("nickname", users[i]);
            row.put("score", Double.valueOf(result[i]));
            scores.add(row);
        }
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * Before onViewCreated the adapter is still null, so the list is only stored and later handed
     * to the adapter constructor. After that, the adapter is refreshed at once.
     */
    public void setData(List<Map<String, Object>> scores) {
        this.scores = scores;

        if (adapter != null) {
            adapter.setDatas(scores);
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ranking = view.findViewById(R.id.ranking_content);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        ranking.setLayoutManager(manager);
        adapter = new ScoreRankDialogAdapter(getActivity(), scores);
        ranking.setAdapter(adapter);
        nextImg = view.findViewById(R.id.next_page);
        myRlt = view.findViewById(R.id.my_order_lyt);
        orderTv = view.findViewById(R.id.my_order);
        userTv = view.findViewById(R.id.my_nick_name);
        scoreTv = view.findViewById(R.id.my_score);
        hintTv=view.findViewById(R.id.hint);
        nextLyt = view.findViewById(R.id.next_page_lyt);
        // Fewer than seven rows, or none, shows the hint and hides the next-page control, so no
        // paging is offered. Rows built by the array form of setData never exceed five and always
        // land here.
        if(scores==null||scores.size()==0||scores.size()<7){
            hintTv.setVisibility(View.VISIBLE);
            nextImg.setVisibility(View.GONE);
            nextLyt.setVisibility(View.GONE);

        }
        if (myrank == null) {
            myRlt.setVisibility(View.GONE);
        } else {
            myRlt.setVisibility(View.VISIBLE);
            userTv.setText(myrank.get("nickname").toString());
            // The score is truncated, not rounded: 87.9 shows as 87.
            scoreTv.setText("" + ((Double) myrank.get("score")).intValue());
        }



        nextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> args = new HashMap<>();
                args.put("pageNo", "" + (pageNo + 1));
                args.put("pid", pid);
                // The subscriber is stored in nextPage as it is created, so onDestroyView can
                // unsubscribe whichever request was made last.
                APIUtils.createSubscribe(NetUtil.ORDER_SCORE_STUDYINFO, args, nextPage = new Subscriber<OutMsg<List<Map<String, Object>>>>() {
                    @Override
                    public void onCompleted() {
                        // Runs when the request did not answer with a page.
                        LogUtils.w(TAG, "请求服务器失败");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.e(TAG, "Exception{%s}", e.getMessage());
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(OutMsg<List<Map<String, Object>>> listOutMsg) {
                        ProgressUtil.closeProgress();
                        // A non-empty message is shown as it is and the page is ignored. Only an
                        // empty message lets the result be used.
                        if (!TextUtils.isEmpty(listOutMsg.getMessage())) {
                            Toast.makeText(getActivity(), listOutMsg.getMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            List<Map<String, Object>> result = listOutMsg.getResult();
                            if (result.size() > 0) {
                                // The adapter's row count before appending is the index of the
                                // first new row: with 10 rows and 10 new ones, the list scrolls to
                                // index 10.
                                int scrollToPosition = adapter.getDatas().size();
                                scores.addAll(result);
                                // scores is the same list just extended, so setData here hands it
                                // to the adapter again and refreshes it.
                                setData(scores);
                                adapter.notifyDataSetChanged();
                                ranking.scrollToPosition(scrollToPosition);
                                pageNo++;
                            } else {
                                // An empty page leaves pageNo unchanged, so the next tap asks for
                                // the same page again.
                                Toast.makeText(getActivity(), "已加载最后一页", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });

        close = (ImageView) view.findViewById(R.id.close_images);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RankingDialog.this.dismiss();
            }
        });
    }

    /**
     * A next-page request still under way is cancelled with the view, so its answer reaches no
     * closed dialog.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (nextPage != null) nextPage.unsubscribe();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar);
    }
}
