/*
 * Shows one kind of text for a poem, chosen by definitionType, under the poem's name. The poem is
 * found by the pid in the fragment arguments. Every SinologyDef whose sid is that poem's id and
 * whose k equals definitionType is then joined line by line. When none match, a fixed message for
 * the type is centered instead. updateData swaps in a new pid and reloads. Only the one-argument
 * constructor sets definitionType, and while it is null or empty nothing is loaded.
 */
package com.valdaria.sinology.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseFragment;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.model.SinologyDef;

import io.realm.RealmResults;

import util.DataOperator;

public class DefinitionFragment extends BaseFragment {


    protected TextView contentTextView;
    protected TextView titleTextView;
    private int backgroudId = 0;
    private String definitionType;
    private String content;
    private String title;
    private String pid;

    public DefinitionFragment() {
    }

    /**
     * definitionType is matched against SinologyDef's k; the types that have fallback messages
     * below are ann, ft, au and app.
     */
    public DefinitionFragment(String definitionType) {
        this.definitionType = definitionType;
    }


    /**
     * 碎片第一次显示时回调该方法
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frame_record_definition, null);
        contentTextView = (TextView) view.findViewById(R.id.define_text);
        titleTextView = (TextView) view.findViewById(R.id.define_title);
        Typeface face = Typeface.createFromAsset(getContext().getAssets(), "fonts/simkai.ttf");
        Typeface face_title = Typeface.DEFAULT;
        contentTextView.setTypeface(face);
        titleTextView.setTypeface(face_title);
        // The fragment must carry an arguments bundle by now; its pid is what initRecyclerContent
        // queries.
        pid=getArguments().getString("pid");
        Log.i("definitionFragment","pid="+pid);
        if (definitionType != null && !"".equalsIgnoreCase(definitionType)) {
            initRecyclerContent();
        }
        return view;
    }

    private void initRecyclerContent() {
        Log.i("definitionType", "initRecyclerContent == " + definitionType);
        // Both are reset first so that a reload for another pid does not keep the previous poem's
        // text or name.
        content = "";
        title = "";
        DataOperator dataOperator = new DataOperator(getContext());
        Sinology sinology = dataOperator.queryDataFirst(dataOperator.getRealm().where(Sinology.class).equalTo("pid", pid));
        RealmResults<SinologyDef> sinologyDefs = null;
        if (null != sinology) {
            title = sinology.getName();
            // sid is compared as a string, so the numeric id is turned into text first. If no poem
            // matches pid, no rows are queried and the fallback branch runs with an empty title.
            sinologyDefs = dataOperator.queryDataAll(dataOperator.getRealm().where(SinologyDef.class).equalTo("sid", "" + sinology.getId()).equalTo("k", definitionType));
        }
        if (sinologyDefs != null && sinologyDefs.size() > 0) {
            int j = 0;
            for (SinologyDef def : sinologyDefs) {
                if (j == 0 && !definitionType.equalsIgnoreCase("ann")) {
                    content = "";
                }
                // Each value ends with CRLF, so rows "a" and "b" give "a\r\nb\r\n".
                content += def.getV() + "\r\n";
                j++;
            }
            Log.i("definitionType", definitionType + "title == " + title + "---" + sinologyDefs.size() + "----" + content);
            if (null != contentTextView) {
                contentTextView.setGravity(Gravity.LEFT);
            }
        } else {
            // A type other than these four leaves content empty, so only the title shows.
            if (definitionType.equalsIgnoreCase("ann")) {//注释
                content = "此首古诗词不存在释义";
            } else if (definitionType.equalsIgnoreCase("ft")) {//全文翻译
                content = "此首古诗词不存在全文翻译";
            } else if (definitionType.equalsIgnoreCase("au")) {//作者简介
                content = "此首古诗词不存在作者简介";
            } else if (definitionType.equalsIgnoreCase("app")) {//赏析
                content = "此首古诗词不存在赏析";
            }
            if (null != contentTextView) {
                contentTextView.setGravity(Gravity.CENTER);
            }

        }
        // The views are assigned only in onCreateView; if updateData runs before that, the text is
        // still built but not shown.
        if (null != contentTextView) {
            contentTextView.setText(content);
        }
        if (null != titleTextView) {
            titleTextView.setText(title);
        }
    }

    /**
     * Takes the new pid and reloads only when definitionType is set, as onCreateView does; without
     * a type the view stays empty.
     */
    @Override
    public void updateData(String pid) {
        super.updateData();
        Log.i("definitionFragment","updateData == "+definitionType);
        Log.i("得到的pid的值","pid == "+pid);
        this.pid=pid;
        if (definitionType != null && !"".equalsIgnoreCase(definitionType)) {
            Log.i("updataData","********是否执行更新释义");
            initRecyclerContent();
        }

    }

}
