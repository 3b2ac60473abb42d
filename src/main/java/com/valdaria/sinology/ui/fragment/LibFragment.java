/*
 * Shows a library screen with five category tabs above an index list and a content list, all in
 * one view without a pager. onCreateView looks the views up by id and gives the tabs one shared
 * click listener. It then sets up both lists, loads the application's data if needed and opens the
 * category given by the "type" argument. setType fills the index with every stored row of that
 * category's Realm class. Picking an entry asks the application for the matching texts, setData
 * shows them, and tapping a text opens RecordReadActivity in exercise mode. Each tab tap runs
 * setType and then setTabBg with the same number.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.adapter.LibContentRecAdapter;
import com.valdaria.sinology.ui.adapter.LibIndexRecAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.List;
import java.util.Map;

import util.DataOperator;

/**
 * The type Lib fragment.
 */
public class LibFragment extends BaseFragment {
    /**
     * The Dynasty.
     */
    protected TextView mDynasty;
    /**
     * The Author.
     */
    protected TextView mAuthor;
    /**
     * The Theme.
     */
    protected TextView mTheme;
    /**
     * The Level.
     */
    protected TextView mLevel;
    /**
     * The Book.
     */
    protected TextView mBook;
    /**
     * The Dynasty l.
     */
    protected View mDynastyL;
    /**
     * The Author l.
     */
    protected View mAuthorL;
    /**
     * The Theme l.
     */
    protected View mThemeL;
    /**
     * The Level l.
     */
    protected View mLevelL;
    /**
     * The Book l.
     */
    protected View mBookL;
    /**
     * The M index.
     */
    protected RecyclerView mIndex;
    /**
     * The M recycler.
     */
    protected RecyclerView mRecycler;
    /**
     * The Adapter.
     */
    protected LibContentRecAdapter adapter;
    /**
     * The Index adapter.
     */
    protected LibIndexRecAdapter indexAdapter;
    /**
     * The Realm.
     */
    protected Realm realm;
    /**
     * The Sinology list.
     */
    protected List<Sinology> sinologyList;
    /**
     * The Map.
     */
    protected Map<String, SinologyDef> map = null;
    /**
     * The M on click listener.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // One listener serves all five tabs and tells them apart by view id.
        @Override
        public void onClick(View v) {
            // Each tab id maps to a category number from getIndexClass. For example, a Theme tap
            // gives 3, so setType(3) queries Theme rows and setTabBg(3) colours mTheme orange. The
            // Book tab gives 4, which lists Grade rows.
            switch (v.getId()) {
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
                case R.id.tab_lib_level:
                    setType(0);
                    setTabBg(0);
                    break;
                case R.id.tab_lib_book:
                    setType(4);
                    setTabBg(4);
                    break;
            }
        }
    };
    /**
     * Set from the host activity in onCreateView before validateDataAll and setType, both of which
     * use it.
     */
    protected GscsdApplication gscsdApplication;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by hand here, so onDestroyView has no binding to release.
        View view = inflater.inflate(R.layout.fragment_lib, null);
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

        // All tabs share mOnClickListener, which reloads the index and recolours the tabs.
        mDynasty.setOnClickListener(mOnClickListener);
        mAuthor.setOnClickListener(mOnClickListener);
        mTheme.setOnClickListener(mOnClickListener);
        mLevel.setOnClickListener(mOnClickListener);
        mBook.setOnClickListener(mOnClickListener);
        mIndex = (RecyclerView) view.findViewById(R.id.recycle_index);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycle_content);
        // Each RecyclerView gets its own LayoutManager, since one instance cannot be attached to
        // two lists.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mIndex.setLayoutManager(linearLayoutManager);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        // Only the content list gets row dividers.
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));

        // Must be assigned before validateDataAll, which checks and loads the application's data.
        gscsdApplication = (GscsdApplication) getActivity().getApplication();

        // Data is ensured first. The index starts on the tab LibActivity passes as "type", with the
        // matching tab highlighted.
        validateDataAll();
        // A missing key gives 0, the Level category; the fragment must be given arguments, or
        // getArguments returns null here.
        int type = getArguments().getInt("type", 0);
        setType(type);
        setTabBg(type);
        return view;
    }

    private void validateDataAll() {
        // Loads data only when the read list is null or empty, so reopening the screen does not
        // load it again.
        if (gscsdApplication.getReadSinologyList() == null ||
                gscsdApplication.getReadSinologyList().size() == 0) {
            gscsdApplication.initData();
        }
    }


    @Override
    protected void setTabBg(int tag) {
        // All five tabs are reset to grey text and a grey line first. Tags 0 to 4 then turn one
        // tab orange; any other tag leaves all five grey.
        chooseTab(mDynasty, mDynastyL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mLevel, mLevelL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mAuthor, mAuthorL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mTheme, mThemeL, R.color.txt_gray, R.color.line_gray);
        chooseTab(mBook, mBookL, R.color.txt_gray, R.color.line_gray);

        switch (tag) {
            case 1:
                chooseTab(mDynasty, mDynastyL, R.color.orange);
                break;
            case 2:
                chooseTab(mAuthor, mAuthorL, R.color.orange);
                break;
            case 3:
                chooseTab(mTheme, mThemeL, R.color.orange);
                break;
            case 0:
                chooseTab(mLevel, mLevelL, R.color.orange);
                break;
            case 4:
                chooseTab(mBook, mBookL, R.color.orange);
                break;
            default:
                break;
        }
    }


    /**
     * Choose tab.
     *
     * @param tv    the tv
     * @param l     the l
     * @param color the color
     */
    protected void chooseTab(TextView tv, View l, int color) {
        // Uses one colour for both the text and the underline.
        chooseTab(tv, l, color, color);
    }

    /**
     * Choose tab.
     *
     * @param tv         the tv
     * @param l          the l
     * @param color      the color
     * @param line_color the line color
     */
    protected void chooseTab(TextView tv, View l, int color, int line_color) {
        // The arguments are colour resource ids, resolved through the fragment's resources.
        tv.setTextColor(getResources().getColor(color));
        l.setBackgroundColor(getResources().getColor(line_color));
    }

    /**
     * Set type.
     *
     * @param mPos the m pos
     */
    protected void setType(int mPos) {
        // Each call builds a new DataOperator, whose Realm provides the query for the chosen
        // class.
        DataOperator dataOperator = new DataOperator(getContext());
        Class cls = getIndexClass(mPos);
        // Fetches all rows of the category's class; positions outside 0 to 4 give a null class
        // from getIndexClass.
        RealmResults result = dataOperator.queryDataAll(dataOperator.getRealm().where(cls));
        // A new index adapter replaces the old one, so switching tabs rebuilds the index list.
        indexAdapter = new LibIndexRecAdapter(getActivity(), result, mPos);
        indexAdapter.setClickListener(new LibIndexRecAdapter.ClickListener() {
            @Override
            public void onClick(RealmObject o) {
                // Passes true, the picked row and the category number; the application returns the
                // texts shown in the content pane.
                setData(gscsdApplication.getSinology(true, o, mPos));
            }

            @Override
            public void onDefault() {
                // With no row picked, the application is asked with false and a null row, unlike
                // the true used when a row is picked.
                setData(gscsdApplication.getSinology(false, null, mPos));
            }
        });
        mIndex.setAdapter(indexAdapter);
    }

    private void setData(List<Sinology> result) {
        // Each selection replaces the content adapter instead of updating the existing one.
        adapter = new LibContentRecAdapter(getActivity(), result);
        mRecycler.setAdapter(adapter);
        adapter.setClickListener(new LibContentRecAdapter.ClickListener() {
            @Override
            public void onClick(Sinology sinology) {
                // Opens the chosen text by its pid in exercise mode.
                RecordReadActivity.start(getActivity(), sinology.getPid(), RecordReadActivity.EXERCISE_MODE, false);
            }
        });
    }


    private Class getIndexClass(int position) {
        Class cls = null;
        // Same numbering as IReadFrament and as the tab cases above: 0 Level, 1 Dynasty, 2 Author,
        // 3 Theme, 4 Grade.
        switch (position) {
            case 0:
                cls = Level.class;
                break;
            case 1:
                cls = Dynasty.class;
                break;
            case 2:
                cls = Author.class;
                break;
            case 3:
                cls = Theme.class;
                break;
            case 4:
                cls = Grade.class;
                break;
        }
        return cls;
    }

    private RealmQuery<Sinology> getQueryResult(RealmQuery<Sinology> query, RealmObject object, int
            position) {
        switch (position) {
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
        }
        return null;
    }

}
