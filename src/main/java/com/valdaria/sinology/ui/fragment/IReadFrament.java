/*
 * Shows one page of the intensive-read pager: a left index list of one category and a right list
 * of matching texts. The page number is stored in the arguments by index() and read in onCreate.
 * getIndexClass turns it into a category: 0 Level, 1 Dynasty, 2 Author, 3 Theme, 4 Grade.
 * onCreateView binds the views, then initPager sets up both lists, makes sure the application has
 * loaded its data and fills the index through setType. Picking an index entry asks the application
 * for the matching texts. setData then swaps in a new content adapter, whose items open
 * RecordReadActivity.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Author;
import com.valdaria.sinology.model.Dynasty;
import com.valdaria.sinology.model.Grade;
import com.valdaria.sinology.model.Level;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.Theme;
import com.valdaria.sinology.ui.RecordReadActivity;
import com.valdaria.sinology.ui.adapter.LibContentRecAdapter;
import com.valdaria.sinology.ui.adapter.LibIndexRecAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.List;

import util.DataOperator;
import util.LogUtils;

/**
 * The type I read frament.
 */
public class IReadFrament extends BaseFragment {
    /**
     * Tag for the debug log line in setType that records which Realm class the index shows.
     */
    private static final String TAG = IReadFrament.class.getName();
    /**
     * Taken from the host activity in initPager; it both loads data on demand and returns the text
     * lists for the content pane.
     */
    protected GscsdApplication gscsdApplication;
    /**
     * The M index.
     */
    @BindView(R.id.recycle_index)
    RecyclerView mIndex;
    /**
     * The M recycler.
     */
    @BindView(R.id.recycle_content)
    RecyclerView mRecycler;
    /**
     * Set by ButterKnife.bind in onCreateView and released in onDestroyView, so the fragment holds
     * no views after its view is destroyed.
     */
    private Unbinder unbinder;
    /**
     * The Adapter.
     */
    protected LibContentRecAdapter adapter;
    /**
     * The Index adapter.
     */
    protected LibIndexRecAdapter indexAdapter;
    /**
     * The Position.
     */
    public int position;

    /**
     * Index fragment.
     *
     * @param pageIndex the page index
     * @return the fragment
     */
    public static Fragment index(int pageIndex) {
        // Factory used by the pager; keeping the page number in the arguments lets the framework
        // rebuild the fragment with the same page after recreation.
        Fragment fragment = new IReadFrament();
        Bundle args = new Bundle();
        args.putInt("position", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments exist only when the fragment is built through index(); a missing key falls
        // back to 0, the Level category.
        position = getArguments().getInt("position", 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against
        // container here.
        View view = inflater.inflate(R.layout.frg_i_read_page, null);
        unbinder = ButterKnife.bind(this, view);
        // initPager must run after binding, because it uses mIndex and mRecycler.
        initPager();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void initPager() {
        // Each RecyclerView needs its own LayoutManager, since one instance cannot be attached to
        // two lists; that is why a second one is created below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mIndex.setLayoutManager(linearLayoutManager);

        linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(linearLayoutManager);
        // Only the content list gets dividers between its rows.
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));

        gscsdApplication = (GscsdApplication) getActivity().getApplication();

        // Data must be present before setType, because the index callbacks read their text lists
        // from the application.
        validateDataAll();
        setType(position);
    }


    private void validateDataAll() {
        // Loads data only when the read list is null or empty, so creating further pages does not
        // load it again.
        if (gscsdApplication.getReadSinologyList() == null ||
                gscsdApplication.getReadSinologyList().size() == 0) {
            gscsdApplication.initData();
        }
    }


    /**
     * Set type.
     *
     * @param mPos the m pos
     */
    protected void setType(int mPos) {
        DataOperator dataOperator = new DataOperator(getContext());
        // Any position outside 0 to 4 gives a null class here, which is then passed to where().
        Class cls = getIndexClass(mPos);
        LogUtils.d(TAG, "class=%s", cls);
        // Fetches every stored row of the category's Realm class; the index adapter receives these
        // rows together with mPos.
        RealmResults result = dataOperator.queryDataAll(dataOperator.getRealm().where(cls));
        indexAdapter = new LibIndexRecAdapter(getActivity(), result, mPos);
        indexAdapter.setClickListener(new LibIndexRecAdapter.ClickListener() {
            @Override
            public void onClick(RealmObject o) {
                // Passes the picked row and the category number to the application, which returns
                // the texts shown in the content pane.
                setData(gscsdApplication.getSinology(true, o, mPos));
            }

            @Override
            public void onDefault() {
                // With no row picked, null is passed with the flag still true; LibFragment passes
                // false in the same case.
                setData(gscsdApplication.getSinology(true, null, mPos));
            }
        });
        mIndex.setAdapter(indexAdapter);
    }

    private void setData(List<Sinology> result) {
        // A new adapter replaces the previous one on each selection, so the content list is
        // rebuilt rather than updated.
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
        // The same numbering is used by LibFragment and by IntensiveReadFragment's tab order, so
        // these must change together.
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

}
