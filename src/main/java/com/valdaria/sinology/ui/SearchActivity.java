/*
 * Lets the user type a word and search the local Realm data for it, then lists the hits in a
 * RecyclerView. The search button and the keyboard's search action both trim the input and call
 * search. search checks for an empty word, has find scan every Sinology with its Poem and every
 * OtherPoem, and installs a fresh SearchRecAdapter on each call. A tapped hit opens a practice
 * screen chosen by its sType and by whether the application reports that pid as read.
 */
package com.valdaria.sinology.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.model.DTO.SinologyDto;
import com.valdaria.sinology.model.OtherPoem;
import com.valdaria.sinology.model.Poem;
import com.valdaria.sinology.model.Sinology;
import com.valdaria.sinology.ui.adapter.SearchRecAdapter;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import util.DataOperator;

/**
 * Searches the works' names, author lines and texts (sType 0, 1, 2) and the other texts
 * (sType 3) for the typed word; the results are listed grouped by sType.
 */
public class SearchActivity extends BaseActivity {
    /**
     * The input field; its text is read and trimmed at each search, so leading and trailing spaces
     * never take part in matching.
     */
    private EditText mSearchEdit;
    /**
     * Shows a prompt for an empty word or a no-results notice, and is hidden whenever there are
     * results.
     */
    private TextView mEmpty;
    private RecyclerView mRecycler;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SearchActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        mSearchEdit = (EditText) findViewById(R.id.search_edit);
        mEmpty = (TextView) findViewById(R.id.search_empty);
        mRecycler = (RecyclerView) findViewById(R.id.search_recycler);
        // A vertical list is needed before any adapter is set, or the RecyclerView lays out
        // nothing.
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.nav_bak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(mSearchEdit.getText().toString().trim());
            }
        });
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is consumed; every other action returns false
                // so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(mSearchEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
    }

    private void search(String word) {
        List<SinologyDto> result = new ArrayList<>();
        // An empty word skips the query but still falls through, so the empty adapter set below
        // clears any earlier results.
        if (word.isEmpty()) {
            mEmpty.setText("请输入关键字");
        } else {
            result = find(word);
            mEmpty.setText(result.isEmpty() ? "没有找到相关内容" : "");
        }
        mEmpty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
        // A new adapter is built on every search rather than updating the old one, so the list
        // always matches the latest word exactly.
        SearchRecAdapter adapter = new SearchRecAdapter(this, result);
        adapter.setClickListener(new SearchRecAdapter.ClickListener() {
            @Override
            public void onClick(String pid, SinologyDto sinologyDto) {
                // sType 3 hits come from OtherPoem and open their own screen; sTypes 0 to 2 are
                // works, routed by the application's read state for that pid.
                if (sinologyDto.getsType() == 3) {
                    OtherRecordActivity.start(SearchActivity.this, pid, OtherRecordActivity.EXERCISE_MODE);
                } else if (((GscsdApplication) getApplication()).isRead(pid)) {
                    RecordActivity.start(SearchActivity.this, pid, RecordActivity.EXERCISE_MODE, true);
                } else {
                    RecordReadActivity.start(SearchActivity.this, pid, RecordReadActivity.EXERCISE_MODE, false);
                }
            }
        });
        mRecycler.setAdapter(adapter);
    }

    /**
     * A work is listed once, under the first of name (0), author line (1) and text (2) that holds
     * the word; the lists are joined in sType order, as the adapter's headers need.
     */
    private List<SinologyDto> find(String word) {
        // Four buckets indexed by sType 0 to 3, filled in scan order and joined at the end, so the
        // result is ordered by type first and by Realm order within a type.
        List<List<SinologyDto>> groups = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            groups.add(new ArrayList<SinologyDto>());
        }
        DataOperator dataOperator = new DataOperator(this);
        RealmResults<Sinology> sinologies = dataOperator.queryDataAll(dataOperator.getRealm().where(Sinology.class));
        for (int i = 0; i < sinologies.size(); i++) {
            Sinology sinology = sinologies.get(i);
            Poem poem = dataOperator.queryDataFirst(dataOperator.getRealm().where(Poem.class)
                    .equalTo("id", sinology.getPid()));
            // A Sinology without a matching Poem, or with a Poem that has no records, is skipped
            // and cannot be found by any of its fields.
            if (poem == null || poem.getRs().isEmpty()) {
                continue;
            }
            int authorIndex = -1;
            int textIndex = -1;
            // A single pass finds both the author record (the one whose id equals the dynasty id)
            // and the first other record whose text holds the word; the author record is never
            // taken as a text hit because of the else.
            for (int j = 0; j < poem.getRs().size(); j++) {
                String id = poem.getRs().get(j).getId();
                String txt = poem.getRs().get(j).getTxt();
                if (id != null && id.equals(sinology.getDynasty_id())) {
                    authorIndex = j;
                } else if (textIndex < 0 && j > 0 && txt != null && txt.contains(word)) {
                    textIndex = j;
                }
            }
            // authorIndex is the index of the hit line: the title record, the author line or
            // the first line holding the word.
            SinologyDto dto;
            // Example: the word is missing from the name and the author text but appears in
            // records 3 and 5; textIndex is 3, so one sType 2 entry pointing at record 3 is made.
            if (sinology.getName() != null && sinology.getName().contains(word)) {
                dto = new SinologyDto(0, sinology.getPid(), poem, 0, false);
            } else if (authorIndex >= 0 && poem.getRs().get(authorIndex).getTxt().contains(word)) {
                dto = new SinologyDto(1, sinology.getPid(), poem, authorIndex, false);
            } else if (textIndex >= 0) {
                dto = new SinologyDto(2, sinology.getPid(), poem, textIndex, true);
            } else {
                continue;
            }
            // The DTO's own sType picks the bucket, so the branch above alone decides the
            // grouping.
            groups.get(dto.getsType()).add(dto);
        }
        RealmResults<OtherPoem> others = dataOperator.queryDataAll(dataOperator.getRealm().where(OtherPoem.class));
        for (int i = 0; i < others.size(); i++) {
            OtherPoem otherPoem = others.get(i);
            // Each OtherPoem is added at most once: the break stops at its first record containing
            // the word.
            for (int j = 0; j < otherPoem.getRs().size(); j++) {
                String txt = otherPoem.getRs().get(j).getTxt();
                if (txt != null && txt.contains(word)) {
                    groups.get(3).add(new SinologyDto(otherPoem.getId(), otherPoem));
                    break;
                }
            }
        }
        List<SinologyDto> result = new ArrayList<>();
        for (List<SinologyDto> group : groups) {
            result.addAll(group);
        }
        return result;
    }
}
