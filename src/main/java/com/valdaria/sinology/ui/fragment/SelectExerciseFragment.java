/*
 * Shows the OtherType records from an unfiltered Realm query in a grid, and on a tap opens
 * ShowTyepActivity for that category. The grid adapter and the click handler share the same
 * otherTypes results, so a tapped grid position indexes directly into them. The tap passes the
 * category's t and st values along with a display title built from c and st.
 */
package com.valdaria.sinology.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.Nullable;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.OtherType;
import com.valdaria.sinology.ui.ShowTyepActivity;
import com.valdaria.sinology.ui.adapter.GridViewAdapter;
import com.valdaria.sinology.ui.adapter.SelectExerciseAdapter;

import io.realm.RealmResults;

import util.DataOperator;

public class SelectExerciseFragment extends BaseFragment {

    protected GridView gridView;
    protected SelectExerciseAdapter madapter;
    protected RealmResults<OtherType> otherTypes;
    protected GridViewAdapter gridViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_exercise, null);
        gridView = (GridView) view.findViewById(R.id.catecory_view);
        initRecyclerContent();
        return view;
    }

    /**
     * Called from onCreateView only after gridView has been found, because the listener and
     * adapter are set on it.
     */
    private void initRecyclerContent() {
        DataOperator dataOperator = new DataOperator(getContext());
        otherTypes = dataOperator.queryDataAll(dataOperator.getRealm().where(OtherType.class));
        gridViewAdapter = new GridViewAdapter(getActivity(), otherTypes);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position matches the result index because gridViewAdapter was built
                // from this same otherTypes list.
                OtherType type = otherTypes.get(position);
                String title = type.getC();
                // The st comparison ignores case: with c "X", st "a" gives "X 上", "B" gives "X 下",
                // and any other st keeps "X".
                if ("A".equalsIgnoreCase(type.getSt())) {
                    title = type.getC() + " 上";
                } else if ("B".equalsIgnoreCase(type.getSt())) {
                    title = type.getC() + " 下";
                }

                Intent intent = new Intent();
                // The receiving screen must read these exact keys: type, queryType and showTitle.
                intent.putExtra("type", type.getT());
                intent.putExtra("queryType", type.getSt());
                intent.putExtra("showTitle", title);
                intent.setClass(getActivity(), ShowTyepActivity.class);
                startActivity(intent);
            }
        });
        gridView.setAdapter(gridViewAdapter);
    }
}
