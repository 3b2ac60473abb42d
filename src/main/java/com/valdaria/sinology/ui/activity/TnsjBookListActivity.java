/*
 * Shows six book titles in a list, and tapping one opens TnsjPoemListActivity with the book's
 * 1-based number in the "BOOK" extra.
 */
package com.valdaria.sinology.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.base.BaseActivity;

public class TnsjBookListActivity extends BaseActivity {

    private ListView lv_booklist;

    String accessTokenUrl = "https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=YOUR_APP_ID&secret=YOUR_APP_SECRET";
    String queryUrl = "https://api.weixin.qq.com/tcb/databasequery?access_token=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tnsj_book_list);
        lv_booklist = findViewById(R.id.lv_booklist);

        // The order of these titles sets the book number sent on, and TnsjPoemListActivity maps
        // numbers 1 to 6 to its title and id arrays, so reordering here changes which poems each
        // title opens.
        String[] booklist = new String[]{"第一级（上册）", "第一级（下册）", "第二级（上册）", "第二级（下册）", "第三级（上册）", "第三级（下册）"};
        ArrayAdapter adapter = new ArrayAdapter<String>(TnsjBookListActivity.this,
                R.layout.item_booklist, booklist);
        lv_booklist.setAdapter(adapter);

        lv_booklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TnsjBookListActivity.this, TnsjPoemListActivity.class);
                // The position counts from 0, so the first title sends 1 and the sixth sends 6,
                // which match the cases in the poem list's switch statements.
                intent.putExtra("BOOK", position + 1);
                startActivity(intent);
            }
        });
    }

}
