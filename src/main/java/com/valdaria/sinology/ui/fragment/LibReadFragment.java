/*
 * Shows a list of Sinology records with five tabs (level, dynasty, author, theme, book) that
 * choose how an index list is built. At view creation, initData collects the Sinology rows
 * referenced by SinologyDef entries, and setData shows them in the content list. Each tab click
 * calls setType, which fills the index adapter with every row of the matching Realm class, then
 * setTabBg, which highlights that tab. Index clicks replace the content list with what
 * GscsdApplication.getSinology returns for the chosen entry and tab position. Content clicks open
 * RecordActivity for the tapped record's pid.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Author;
import com.valdaria.sinology.model.Dynasty;
import com.valdaria.sinology.model.Grade;
import com.valdaria.sinology.model.Level;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyDef;
import com.valdaria.sinology.model.Theme;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.adapter.LibContentRecAdapter;
import com.valdaria.sinology.ui.adapter.LibIndexRecAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.DataOperator;
import util.LogUtils;

/**
 * @类描述：精读
 */

public class LibReadFragment extends BaseFragment {

    /**
     * Fully qualified class name, used only as the log tag in setUserVisibleHint.
     */
    private final String TAG = LibReadFragment.class.getName();

    /**
     * Tab labels; each is paired with the underline view of the same suffix, and both are
     * recoloured together by chooseTab.
     */
    protected TextView mLevel;
    protected TextView mDynasty;
    protected TextView mAuthor;
    protected TextView mTheme;
    protected TextView mBook;
    protected View mLevelL;
    protected View mDynastyL;
    protected View mAuthorL;
    protected View mThemeL;
    protected View mBookL;

    /**
     * mIndex lists the entries of the selected tab's class; mRecycler lists the Sinology records.
     */
    protected RecyclerView mIndex;
    protected RecyclerView mRecycler;
    protected LibIndexRecAdapter indexAdapter;
    protected LibContentRecAdapter adapter;
    /**
     * Filled by initData with de-duplicated records in first-seen order; shown before any index
     * entry is chosen.
     */
    protected List<Sinology> sinologyList;
    protected LinearLayout titleLiner;
    protected LinearLayout titleLabel;
    protected GscsdApplication gscsdApplication;
    protected Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lib, container, false);
        mLevel = (TextView) view.findViewById(R.id.tab_lib_level);
        mDynasty = (TextView) view.findViewById(R.id.tab_lib_dynasty);
        mAuthor = (TextView) view.findViewById(R.id.tab_lib_author);
        mTheme = (TextView) view.findViewById(R.id.tab_lib_theme);
        mBook = (TextView) view.findViewById(R.id.tab_lib_book);
        mLevelL = view.findViewById(R.id.tab_lib_level_line);
        mDynastyL = view.findViewById(R.id.tab_lib_dynasty_line);
        mAuthorL = view.findViewById(R.id.tab_lib_author_line);
        mThemeL = view.findViewById(R.id.tab_lib_theme_line);
        mBookL = view.findViewById(R.id.tab_lib_book_line);
        mDynasty.setOnClickListener(mOnClickListener);
        mAuthor.setOnClickListener(mOnClickListener);
        mTheme.setOnClickListener(mOnClickListener);
        mLevel.setOnClickListener(mOnClickListener);
        mBook.setOnClickListener(mOnClickListener);
        mIndex = (RecyclerView) view.findViewById(R.id.recycle_index);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycle_content);
        // Each RecyclerView gets its own LinearLayoutManager, because one manager instance cannot
        // be attached to two lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mIndex.setLayoutManager(layoutManager);
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
        layoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager1);
        // Only the content list gets dividers.
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        gscsdApplication = (GscsdApplication) getActivity().getApplication();
        // Must run before setData below, which reads the sinologyList it builds.
        initData();//初始化数据

        titleLiner = (LinearLayout) view.findViewById(R.id.titleLiner);
        titleLabel = (LinearLayout) view.findViewById(R.id.titleLabel);
        titleLiner.setVisibility(View.GONE);
        titleLabel.setVisibility(View.GONE);

        // The index list starts hidden; setType below still builds its adapter for position 0
        // (Level), so the list is ready if it is shown later.
        mIndex.setVisibility(View.GONE);
        setType(0);
        setData(sinologyList);
        return view;
    }


    /**
     * 初始化数据
     */
    public void initData() {
        // Reads every SinologyDef, normalises and de-duplicates its sid values, and then loads the
        // Sinology row whose integer id matches each one.
        DataOperator dataOperator = new DataOperator(getContext());
        RealmQuery<SinologyDef> query = dataOperator.getRealm().where(SinologyDef.class);
        RealmResults<SinologyDef> defs = dataOperator.queryDataAll(query);
        sinologyList = new ArrayList<>();
        Map<String, String> sids = new HashMap<>();
        List<String> sidlist = new ArrayList<>();
        // The map records which sids are already seen, and the list keeps first-seen order. For
        // example, sids "12\r\n", "12", "" and "7" give sidlist ["12", "7"]: the first two are
        // equal once "\r\n" is stripped, and the empty one is skipped.
        for (int i = 0; i < defs.size(); i++) {
            String sid = defs.get(i).getSid().replace("\r\n", "");
            if (TextUtils.isEmpty(sid)) {
                continue;
            }
            if (sids.get(sid) == null) {
                sidlist.add(sid);
            }
            sids.put(sid, sid);
        }
        for (String si : sidlist) {
            Sinology sinology = dataOperator.queryDataFirst(
                    dataOperator.getRealm().where(Sinology.class).
                            equalTo("id", Integer.parseInt(si)));
            // A sid with no matching Sinology row is skipped, so sinologyList can be shorter than
            // sidlist.
            if (sinology != null)
                sinologyList.add(sinology);
        }
        dataOperator.closeRealm();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setTabBg(int mPos) {
        // Every tab is first reset to gray text and a gray line, so that only the selected one
        // stays highlighted. A position outside 0–4 leaves every tab gray.
        chooseTab(mDynasty, mDynastyL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mLevel, mLevelL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mAuthor, mAuthorL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mTheme, mThemeL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mBook, mBookL, R.color.txt_gray, R.color.line_gray);
        switch (mPos) {
            case 0:
                // The single-colour overload paints both the text and the underline orange.
                chooseTab(mLevel, mLevelL, R.color.orange);
                break;
            case 1:
                chooseTab(mDynasty, mDynastyL, R.color.orange);
                break;
            case 2:
                chooseTab(mAuthor, mAuthorL, R.color.orange);
                break;
            case 3:
                chooseTab(mTheme, mThemeL, R.color.orange);
                break;
            case 4:
                chooseTab(mBook, mBookL, R.color.orange);
                break;

        }
    }

    /**
     * Uses one colour for both the text and the line.
     */
    protected void chooseTab(TextView mLvl, View mLine, int color) {
        chooseTab(mLvl, mLine, color, color);
    }

    protected void chooseTab(TextView mLvl, View mLine, int colorTxt, int colorLine) {
        // Resources.getColor(int) resolves a colour resource id to an ARGB value.
        mLvl.setTextColor(getResources().getColor(colorTxt));
        mLine.setBackgroundColor(getResources().getColor(colorLine));
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tab positions are 0 level, 1 dynasty, 2 author, 3 theme and 4 book; getIndexClass
            // and getQueryResult use the same numbering.
            switch (v.getId()) {
                case R.id.tab_lib_level:
                    setType(0);
                    setTabBg(0);
                    break;
                case R.id.tab_lib_dynasty:
                    setType(1);
                    setTabBg(1);
                    break;
                case R.id.tab_lib_author:
                    setType(2);
                    setTabBg(2);
                    break;
                case R.id.tab_lib_theme:
                    setType(3);
                    setTabBg(3);
                    break;
                case R.id.tab_lib_book:
                    setType(4);
                    setTabBg(4);
                    break;

            }
        }
    };

    /**
     * Queries every row of the class for this position and installs a new index adapter over those
     * results. mPos is final so that the listener below can capture it. The content list is not
     * changed here; it changes only when the index adapter reports a click or onDefault.
     */
    protected void setType(final int mPos) {

        DataOperator dataOperator = new DataOperator(getContext());
        RealmQuery<? extends RealmObject> query = dataOperator.getRealm().where(getIndexClass(mPos));
        RealmResults<? extends RealmObject> defs = dataOperator.queryDataAll(query);
        indexAdapter = new LibIndexRecAdapter(getActivity(), defs, mPos);
        indexAdapter.setClickListener(new LibIndexRecAdapter.ClickListener() {
            @Override
            public void onClick(RealmObject bean) {
                // The clicked entry and the tab position are passed to the application, and the
                // records it returns replace the content list.
                setData(gscsdApplication.getSinology(true, bean, mPos));
            }

            @Override
            public void onDefault() {
                // Passes null for the entry, so the application decides the result for this
                // position without a selected entry.
                setData(gscsdApplication.getSinology(true, null, mPos));
            }
        });
        mIndex.setAdapter(indexAdapter);
    }

    /**
     * Replaces the content adapter on each call instead of updating the old one in place.
     */
    private void setData(List<Sinology> listData) {
        adapter = new LibContentRecAdapter(getActivity(), listData);
        mRecycler.setAdapter(adapter);
        adapter.setClickListener(new LibContentRecAdapter.ClickListener() {
            @Override
            public void onClick(Sinology sinology) {
                // Opens the tapped record in exercise mode, keyed by its pid.
                RecordActivity.start(getActivity(), sinology.getPid(), RecordActivity.EXERCISE_MODE, true);
            }
        });
    }


    /**
     * Maps a tab position to the Realm class listed in the index; book (4) maps to Grade. Any
     * other position returns null.
     */
    private Class getIndexClass(int pos) {
        switch (pos) {
            case 0:
                return Level.class;
            case 1:
                return Dynasty.class;
            case 2:
                return Author.class;
            case 3:
                return Theme.class;
            case 4:
                return Grade.class;
            default:
                break;
        }
        return null;
    }

    /**
     * Adds one equality filter to a Sinology query, using the field for the given position and the
     * value read from the matching index object. The object must be of the class that
     * getIndexClass returns for pos, otherwise the cast throws ClassCastException. Dynasty matches
     * on getT, while the other classes use getC. Any other position returns null.
     */
    private RealmQuery<Sinology> getQueryResult(RealmQuery<Sinology> query, RealmObject object, int pos) {

        switch (pos) {
            case 0:
                return query.equalTo("level", ((Level) object).getC());
            case 1:
                return query.equalTo("dynasty", ((Dynasty) object).getT());
            case 2:
                return query.equalTo("author", ((Author) object).getC());
            case 3:
                return query.equalTo("theme", ((Theme) object).getC());
            case 4:
                return query.equalTo("grade", ((Grade) object).getC());
            default:
                return null;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            LogUtils.d(TAG, "精读");
        }
    }

}
