/*
 * Lists ten poem titles for the book number received in the "BOOK" extra and opens a recording
 * screen for the poem the user taps. Titles and ids sit in six pairs of parallel arrays, and the
 * same bookid picks both the titles shown and the id array read on click, so index i of poemN must
 * match index i of pidN. The tapped poem's id is passed to the application's isRead, and the
 * result chooses between RecordActivity and RecordReadActivity. Both are started in EXERCISE_MODE
 * and also receive that flag.
 */
package com.valdaria.sinology.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.application.GscsdApplication;
import com.valdaria.sinology.base.BaseActivity;
import com.valdaria.sinology.ui.RecordActivity;
import com.valdaria.sinology.ui.RecordReadActivity;

public class TnsjPoemListActivity extends BaseActivity {
    private ListView lv_poemList;
    /**
     * Book number, set once in onCreate and read again by the click listener on every tap.
     */
    private int bookid;

    /**
     * Each poemN array lines up by index with pidN, and every pair holds ten entries, so list
     * positions 0 to 9 map to an id.
     */
    String[] poem1 = new String[]{"咏鹅", "江南", "画", "静夜思", "咏柳", "赋得古原草送别", "夜宿山寺", "晓出净慈寺送林子方", "悯农", "枫桥夜泊"};
    String[] poem2 = new String[]{"回乡偶书(其一）", "望庐山瀑布", "寻隐者不遇", "赠汪伦", "元日", "大林寺桃花", "小池", "送元二使安西", "春日", "题梅"};
    String[] poem3 = new String[]{"早发白帝城", "梅花", "有约", "忆江南（其一）", "绝句", "鸟鸣涧", "惜时", "采莲曲 （其二）", "山村咏怀", "清平乐·村居"};
    String[] poem4 = new String[]{"采桑度", "池上", "九月九日忆山东兄弟", "江畔独步寻花", "题西林壁", "劝学", "答人", "蜂", "独坐敬亭山", "泊船瓜洲"};
    String[] poem5 = new String[]{"鹿柴", "登鹳雀楼", "回乡偶书(其二)", "园果", "惠崇春江晚景", "竹石", "望天门山", "石灰吟", "忆江南（其二）", "送方外上人"};
    String[] poem6 = new String[]{"出塞(其一)", "墨梅", "江南春", "滁州西涧", "黄鹤楼送孟浩然之广陵", "江雪", "暮江吟", "过故人庄（节选）", "初夏游张园", "社日"};

    /**
     * Poem ids are kept as strings so their leading zeros survive when they are passed to isRead
     * and the record screens.
     */
    String[] pid1 = new String[]{"00001", "00981", "00919", "00028", "00083", "00137", "00723", "00119", "00333", "00315"};
    String[] pid2 = new String[]{"00022", "00071", "00321", "00255", "00059", "00523", "00107", "00131", "00351", "03722"};
    String[] pid3 = new String[]{"00077", "00207", "03499", "00034", "00195", "00575", "01266", "80017", "00529", "00613"};
    String[] pid4 = new String[]{"00597", "07121", "00219", "00113", "00243", "01364", "00855", "00891", "00309", "00491"};
    String[] pid5 = new String[]{"00147", "00065", "05009", "00675", "00237", "00303", "00171", "00213", "05655", "04925"};
    String[] pid6 = new String[]{"00165", "00327", "00421", "00409", "00261", "00285", "00551", "01078", "02174", "01890"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tnsj_poem_list);
        lv_poemList = findViewById(R.id.lv_poemlist);
        // A missing extra gives 1, and any value outside 2 to 6 also ends up with book one,
        // because the default branches below keep the poem1 and pid1 choices.
        bookid = getIntent().getIntExtra("BOOK", 1);
        // Building the poem1 adapter first lets the default branch fall through with book one's
        // titles already in place.
        ArrayAdapter adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                R.layout.item_poemlist, poem1);
        switch (bookid) {
            case 2:
                adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                        R.layout.item_poemlist, poem2);
                break;
            case 3:
                adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                        R.layout.item_poemlist, poem3);
                break;
            case 4:
                adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                        R.layout.item_poemlist, poem4);
                break;
            case 5:
                adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                        R.layout.item_poemlist, poem5);
                break;
            case 6:
                adapter = new ArrayAdapter(TnsjPoemListActivity.this,
                        R.layout.item_poemlist, poem6);
                break;
            default:
                break;
        }

        lv_poemList.setAdapter(adapter);
        lv_poemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This starts from pid1 and is replaced only for books 2 to 6, the same rule the
                // adapter used, so the id always comes from the book whose titles are shown. For
                // example, bookid 3 at position 4 shows "绝句" and yields "00195".
                String poemId = pid1[position];
                switch (bookid) {
                    case 2:
                        poemId = pid2[position];
                        break;
                    case 3:
                        poemId = pid3[position];
                        break;
                    case 4:
                        poemId = pid4[position];
                        break;
                    case 5:
                        poemId = pid5[position];
                        break;
                    case 6:
                        poemId = pid6[position];
                        break;
                    default:
                        break;
                }
                // True opens RecordActivity and false opens RecordReadActivity, and the chosen
                // screen receives the same flag.
                boolean isRead = ((GscsdApplication)getApplication()).isRead(poemId);
                Log.e("DDD", "isRead = " + isRead);
                Log.e("DDD", "pid = " + poemId);
                if (isRead) {
                    RecordActivity.start(TnsjPoemListActivity.this, poemId, RecordActivity.EXERCISE_MODE, isRead);
                } else {
                    RecordReadActivity.start(TnsjPoemListActivity.this, poemId, RecordReadActivity.EXERCISE_MODE, isRead);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
