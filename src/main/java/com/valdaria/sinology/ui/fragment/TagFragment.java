/*
 * Shows three top-five boards from the local Realm: RankingLike records by like, Hot records by
 * count and Talent records by studyCount. Each board is five rows of text cells. onCreateView
 * collects the cells into five-slot arrays by id and puts click handlers on the like and practice
 * titles. updateData, first called from onViewCreated, queries, sorts and fills all three boards.
 * The sorted results stay in fields so the click handlers can map a tapped cell back to its
 * record, which is why the stores behind them stay open until they are replaced or the fragment is
 * destroyed.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Hot;
import com.valdaria.sinology.model.RankingLike;
import com.valdaria.sinology.model.Talent;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.ResultActivity;

import io.realm.RealmResults;
import io.realm.Sort;

import util.DataOperator;

public class TagFragment extends BaseFragment {

    /**
     * Reassigned on each updateData, sorted by like in descending order; row i of the like board
     * shows likeList.get(i).
     */
    RealmResults<RankingLike> likeList;

    /**
     * Sorted by count in descending order; row i of the practice board shows hotList.get(i), which
     * the practice click handler relies on.
     */
    RealmResults<Hot> hotList;

    /**
     * Sorted by studyCount in descending order; it is only displayed, and no click handler reads
     * it.
     */
    RealmResults<Talent> talentList;

    /**
     * The stores the lists above were read from: each stays open while its list is shown, so the
     * click handlers can still read it, and is closed when a new load replaces it or the page goes.
     */
    private DataOperator likeData;

    private DataOperator hotData;

    /**
     * Like board cells, one slot per row: mTitles, mUsers and mLikes together hold the title, user
     * and like count of each row.
     */
    TextView[] mTitles = new TextView[5];

    TextView[] mUsers = new TextView[5];

    TextView[] mLikes = new TextView[5];


    TextView[] mHotTitles = new TextView[5];

    /**
     * Both practice count cells show the same count: the left one as a bare number and the right
     * one inside a sentence.
     */
    TextView[] mHotLeftCounts = new TextView[5];

    TextView[] mHotRightCounts = new TextView[5];

    TextView[] mTalentTitles = new TextView[5];

    /**
     * The talent board follows the same pattern: the bare studyCount on the left and a sentence on
     * the right.
     */
    TextView[] mTalentLeftCounts = new TextView[5];

    TextView[] mTalentRightCounts = new TextView[5];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tag, null);

        //排行榜tag
        int[] likeTitlesId = {R.id.tag_like_title1, R.id.tag_like_title2, R.id.tag_like_title3, R.id.tag_like_title4, R.id.tag_like_title5,};
        // Index i in each id array is row i+1 of its board, so the cell arrays line up row by row
        // with the sorted result positions.
        for (int i = 0; i < 5; i++) {
            mTitles[i] = (TextView) view.findViewById(likeTitlesId[i]);
        }

        int[] likeUsers = {R.id.tag_like_user1, R.id.tag_like_user2, R.id.tag_like_user3, R.id.tag_like_user4, R.id.tag_like_user5};
        for (int i = 0; i < 5; i++) {
            mUsers[i] = (TextView) view.findViewById(likeUsers[i]);
        }
        int[] likeCounts = {R.id.tag_like1, R.id.tag_like2, R.id.tag_like3, R.id.tag_like4, R.id.tag_like5};
        for (int i = 0; i < 5; i++) {
            mLikes[i] = (TextView) view.findViewById(likeCounts[i]);
        }

        //练习tag
        int[] hotTitlesId = {R.id.tag_hot_title1, R.id.tag_hot_title2, R.id.tag_hot_title3, R.id.tag_hot_title4, R.id.tag_hot_title5,};
        for (int i = 0; i < 5; i++) {
            mHotTitles[i] = (TextView) view.findViewById(hotTitlesId[i]);
        }

        int[] hotLeftCounts = {R.id.tag_hot_count_left_1, R.id.tag_hot_count_left_2, R.id.tag_hot_count_left_3, R.id.tag_hot_count_left_4, R.id.tag_hot_count_left_5};
        for (int i = 0; i < 5; i++) {
            mHotLeftCounts[i] = (TextView) view.findViewById(hotLeftCounts[i]);
        }
        int[] hotRightCounts = {R.id.tag_hot_count_right_1, R.id.tag_hot_count_right_2, R.id.tag_hot_count_right_3, R.id.tag_hot_count_right_4, R.id.tag_hot_count_right_5};
        for (int i = 0; i < 5; i++) {
            mHotRightCounts[i] = (TextView) view.findViewById(hotRightCounts[i]);
        }

        //天才榜tag
        int[] talentTitlesId = {R.id.tag_talent_user1, R.id.tag_talent_user2, R.id.tag_talent_user3, R.id.tag_talent_user4, R.id.tag_talent_user5,};
        for (int i = 0; i < 5; i++) {
            mTalentTitles[i] = (TextView) view.findViewById(talentTitlesId[i]);
        }

        int[] talentLeftCounts = {R.id.tag_talent_count_left_1, R.id.tag_talent_count_left_2, R.id.tag_talent_count_left_3, R.id.tag_talent_count_left_4, R.id.tag_talent_count_left_5};
        for (int i = 0; i < 5; i++) {
            mTalentLeftCounts[i] = (TextView) view.findViewById(talentLeftCounts[i]);
        }
        int[] talentRightCounts = {R.id.tag_talent_count_right_1, R.id.tag_talent_count_right_2, R.id.tag_talent_count_right_3, R.id.tag_talent_count_right_4, R.id.tag_talent_count_right_5};
        for (int i = 0; i < 5; i++) {
            mTalentRightCounts[i] = (TextView) view.findViewById(talentRightCounts[i]);
        }

        // Only the like and practice title cells react to taps; the talent cells get no listener.
        for (int i = 0; i < mTitles.length; i++) {
            mTitles[i].setOnClickListener(mOnClickListener);
        }
        for (int i = 0; i < mHotTitles.length; i++) {
            mHotTitles[i].setOnClickListener(mHotOnClickListener);
        }

        return view;
    }

    @Override
    public void updateData() {
        // Does nothing while detached, since every query below needs a Context.
        if (getActivity() == null) return;

        DataOperator.getCurrentAccount(getContext());
        //点赞tag
        DataOperator dataOperator = new DataOperator(getContext());
        likeList = dataOperator.queryDataAll(dataOperator.getRealm().where(RankingLike.class));
        if (likeList != null) {
            // Example: like counts 12, 30 and 7 sort into rows showing 30, 12 and 7, and rows 4
            // and 5 stay blank after the clearing loop.
            likeList = likeList.sort("like", Sort.DESCENDING);
            // All five rows are blanked first, so a shorter result does not leave text from an
            // earlier load.
            for (int i = 0; i < mTitles.length; i++) {
                mTitles[i].setText("");
                mUsers[i].setText("");
                mLikes[i].setText("");
            }
            // count is min(size, 5): 3 results fill rows 1 to 3, and 8 results fill all five.
            int count = likeList.size() > mTitles.length ? mTitles.length : likeList.size();
            for (int i = 0; i < count; i++) {
                mTitles[i].setText(likeList.get(i).getTitle());
                // The nickname is shown when it is not empty, otherwise the user field;
                // getNickname() must not return null here.
                if (likeList.get(i).getNickname().isEmpty()) {
                    mUsers[i].setText(likeList.get(i).getUser());
                } else {
                    mUsers[i].setText(likeList.get(i).getNickname());
                }
                mLikes[i].setText(String.valueOf(likeList.get(i).getLike()));
            }
        }

        //练习tag
        if (likeData != null) likeData.closeRealm();
        // The old store was closed only after likeList had been replaced by results from the new
        // store, so no kept list points at a closed Realm. The new store stays open for the like
        // click handler.
        likeData = dataOperator;
        // A fresh store is opened for both the practice and talent queries.
        dataOperator = new DataOperator(getContext());
        hotList = dataOperator.queryDataAll(dataOperator.getRealm().where(Hot.class));
        if (hotList != null) {
            hotList = hotList.sort("count", Sort.DESCENDING);
            for (int i = 0; i < mHotTitles.length; i++) {
                mHotTitles[i].setText("");
                mHotLeftCounts[i].setText("");
                mHotRightCounts[i].setText("");
            }
            int count = hotList.size() > mHotTitles.length ? mHotTitles.length : hotList.size();

            for (int i = 0; i < count; i++) {
                mHotTitles[i].setText(hotList.get(i).getName());
                mHotLeftCounts[i].setText(String.valueOf(hotList.get(i).getCount()));
                // With count 14, the left cell shows "14" and the right one a sentence saying 14
                // people practised it.
                mHotRightCounts[i].setText("共有" + hotList.get(i).getCount() + "人练习");
            }
        }

        //天才榜tag
        talentList = dataOperator.queryDataAll(dataOperator.getRealm().where(Talent.class));
        if (talentList != null) {
            talentList = talentList.sort("studyCount", Sort.DESCENDING);
            for (int i = 0; i < mTalentTitles.length; i++) {
                mTalentTitles[i].setText("");
                mTalentLeftCounts[i].setText("");
                mTalentRightCounts[i].setText("");
            }
            // Both arrays have five slots, so count is again min(size, 5).
            int count = talentList.size() > mHotTitles.length ? mTalentTitles.length : talentList.size();

            for (int i = 0; i < count; i++) {
                mTalentTitles[i].setText(talentList.get(i).getUser());
                mTalentLeftCounts[i].setText(String.valueOf(talentList.get(i).getStudyCount()));
                mTalentRightCounts[i].setText("共完成" + talentList.get(i).getStudyCount() + "首古诗");
            }
        }

        // The second Realm serves both the practice and talent queries.
        if (hotData != null) hotData.closeRealm();
        // Kept open for the same reason as likeData, because the practice click handler reads
        // hotList from it.
        hotData = dataOperator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes whichever stores the last updateData left open; the result lists in the fields
        // cannot be read after this.
        if (likeData != null) likeData.closeRealm();
        if (hotData != null) hotData.closeRealm();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills the boards right after onCreateView has filled the cell arrays, which updateData
        // writes into.
        updateData();
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (likeList == null) {
                return;
            }
            int position = -1;
            // The loop runs over the result size, so with more than five results it can index past
            // the five cells; a blank row (no result behind it) matches nothing and opens nothing.
            for (int i = 0; i < likeList.size(); i++) {
                if (mTitles[i] == v) {
                    position = i;
                    break;
                }
            }
            // A match at index i opens likeList.get(i), the record shown in that row.
            if (position >= 0) onLike(position);
        }
    };

    /**
     * Opens the result screen for the tapped like row with its pid, user, score, like count as
     * text and sid.
     */
    private void onLike(int position) {
        ResultActivity.start(getActivity(), likeList.get(position).getPid()
                , likeList.get(position).getUser(), likeList.get(position).getScore()
                , String.valueOf(likeList.get(position).getLike()), likeList.get(position).getSid()
                , likeList.get(position).getUser());
    }

    private void onHot(int position) {
        // The same choice as RankFragment's page-2 click: a poem already read opens
        // RecordActivity, otherwise RecordReadActivity.
        boolean readed = ((GscsdApplication) getActivity().getApplication()).isRead(hotList.get(position).getPid());
        if (readed) {
            RecordActivity.start(getActivity(), hotList.get(position).getPid(), RecordActivity.EXERCISE_MODE, readed);
        } else {
            RecordReadActivity.start(getActivity(), hotList.get(position).getPid(), RecordReadActivity.EXERCISE_MODE, readed);
        }
    }

    private View.OnClickListener mHotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (hotList == null) {
                return;
            }
            int position = -1;
            // Matches the tapped view by identity against the practice title cells; the index
            // found is the hotList position shown in that row.
            for (int i = 0; i < hotList.size(); i++) {
                if (mHotTitles[i] == v) {
                    position = i;
                    break;
                }
            }
            if (position >= 0) onHot(position);
        }
    };

}
