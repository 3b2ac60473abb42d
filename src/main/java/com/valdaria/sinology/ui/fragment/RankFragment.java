/*
 * Shows one page of a three-page ranking, chosen by an index that the factory stores in the
 * arguments and onCreate reads back. The same index goes to the adapter, picks the three column
 * headers set in onStart, and is matched as pageIndex in the row click handler. Page 0 rows carry
 * a RankingLike and open its result screen. Page 2 rows carry a Hot and open one of two practice
 * screens, depending on whether that poem was already read. ButterKnife fills the view fields in
 * onCreateView, so onStart relies on that having run first.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Hot;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.ResultActivity;
import com.valdaria.sinology.ui.adapter.RankRecAdapter;

import util.LogUtils;

public class RankFragment extends BaseFragment {
    private static final String TAG = RankFragment.class.getName();

    @BindView(R.id.top_rank_one)
    TextView topOne;
    @BindView(R.id.top_rank_two)
    TextView topTwo;
    @BindView(R.id.top_rank_three)
    TextView topThree;
    @BindView(R.id.fm_rank_recycle)
    RecyclerView recyclerView;
    /**
     * Page index from the arguments, or 0 when none were given; onStart has headers only for 0, 1
     * and 2.
     */
    protected int position;

    /**
     * The index is kept in the arguments Bundle rather than passed to a constructor, so it is
     * still there when the system re-creates the fragment.
     */
    public static Fragment index(int position) {
        Fragment fragment = new RankFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments() != null ? getArguments().getInt("position", 0) : 0;
        LogUtils.i(TAG, "************position{%s}", position);
    }

    /**
     * Three header texts per page, one for each of topOne, topTwo and topThree: page 0 uses
     * likeTitles, page 1 talentTitles and page 2 hotTitles.
     */
    private String[] likeTitles = {"点赞数量", "诗词名", "朗读者"};
    private String[] talentTitles = {"排名", "昵称", "完成数量"};
    private String[] hotTitles = {"排名", "诗词名", "练习数量"};

    RankRecAdapter rankRecAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_rank_page, null);
        // Fills the four @BindView fields through RankFragment_ViewBinding; recyclerView is still
        // null before this call.
        ButterKnife.bind(this, view);
        rankRecAdapter = new RankRecAdapter(getContext(), position);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(rankRecAdapter);
        // onItemClickListener is set by a field initializer, so it already holds its listener here
        // even though it is declared further down.
        rankRecAdapter.setOnItemClickListener(onItemClickListener);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtils.i(TAG, "************onStart{加载页面%s}", position);
        // Example: position 1 selects talentTitles, so the headers read rank, nickname and
        // completed count.
        String[] txtList = null;
        switch (position) {
            case 0:
                txtList = likeTitles;
                break;
            case 1:
                txtList = talentTitles;
                break;
            case 2:
                txtList = hotTitles;
                break;
        }
        topOne.setText(txtList[0]);
        topTwo.setText(txtList[1]);
        topThree.setText(txtList[2]);
    }

    private RankRecAdapter.OnItemClickListener onItemClickListener = new RankRecAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int pageIndex, Object data, int position) {
            LogUtils.i(TAG, "page{%d} position{%d} itemOnClick{%s} ", pageIndex, position, data.toString());
            // pageIndex decides how data is cast; rows on page 1 open nothing here.
            switch (pageIndex) {
                case 0:
                    RankingLike rankingLike = (RankingLike) data;
                    // The like count is handed over as a String, which is why String.valueOf is
                    // used.
                    ResultActivity.start(getActivity(), rankingLike.getPid(), rankingLike.getUser(),
                            rankingLike.getScore(), String.valueOf(rankingLike.getLike()),
                            rankingLike.getSid(), rankingLike.getNickname());
                    break;
                case 2:
                    Hot hot = (Hot) data;
                    // A poem already read goes straight to RecordActivity, and an unread one goes
                    // to RecordReadActivity; both get the pid, exercise mode and the flag.
                    boolean readed = ((GscsdApplication) getActivity().getApplication()).isRead(hot.getPid());
                    if (readed) {
                        RecordActivity.start(getActivity(), hot.getPid(), RecordActivity.EXERCISE_MODE, readed);
                    } else {
                        RecordReadActivity.start(getActivity(), hot.getPid(), RecordReadActivity.EXERCISE_MODE, readed);
                    }
                    break;
            }
        }
    };
}
