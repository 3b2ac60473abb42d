/*
 * Lists the OtherPoem records of one category and opens the exercise screen for a tapped poem.
 * onCreateView sets up a vertical list with dividers and reads type, subType and showTitle from
 * the arguments. It then shows the title and builds the Realm query from type and subType. Tapping
 * a row passes that poem's id to OtherRecordActivity in exercise mode.
 */
package com.valdaria.sinology.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.OtherPoem;
import com.valdaria.sinology.ui.OtherRecordActivity;
import com.valdaria.sinology.ui.adapter.ShowOtherContentAdapter;
import com.valdaria.sinology.widget.DividerItemDecoration;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import util.DataOperator;

public class ShowOtherTypeFragment extends BaseFragment {

    protected RecyclerView mRecycler;
    protected TextView showTitle;
    private ShowOtherContentAdapter showOtherContentAdapter;
    private String type;
    private String subType;
    private String showTile;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_other_type, null);
        mRecycler = (RecyclerView) view.findViewById(R.id.recycle_content);
        showTitle = (TextView) view.findViewById(R.id.show_title);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mRecycler.setLayoutManager(layoutManager);
        mRecycler.addItemDecoration(new DividerItemDecoration(getActivity()));
        // getArguments() must not be null here. These fields are read before initContentRec runs,
        // because the query depends on type and subType.
        type = getArguments().getString("type");
        subType = getArguments().getString("subType");
        showTile = getArguments().getString("showTitle");
        showTitle.setText(showTile);
        initContentRec();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void initContentRec() {
        DataOperator dataOperator = new DataOperator(getContext());
        RealmQuery<OtherPoem> query = dataOperator.getRealm().where(OtherPoem.class)
                .equalTo("t", type);
        // An empty or null subType adds no sub-type filter: type "x" with subType "" lists every
        // "x" poem, while subType "A" keeps only those whose st is "A".
        if (subType != null && !"".equalsIgnoreCase(subType)) {
            // Realm's equalTo adds the condition to this same query object, so its return value
            // does not need to be kept.
            query.equalTo("st", subType);
        }
        RealmResults<OtherPoem> otherPoemDataBeans = dataOperator.queryDataAll(query);
        showOtherContentAdapter = new ShowOtherContentAdapter(getActivity(), otherPoemDataBeans);
        showOtherContentAdapter.setClickListener(new ShowOtherContentAdapter.ClickListener() {
            @Override
            public void onClick(OtherPoem otherPoemDataBean) {
                // Only the tapped poem's id and the exercise mode are passed on.
                OtherRecordActivity.start(getActivity(), otherPoemDataBean.getId(), OtherRecordActivity.EXERCISE_MODE);
            }
        });
        mRecycler.setAdapter(showOtherContentAdapter);
    }
}
