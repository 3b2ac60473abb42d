/*
 * Displays poem lines as PinyinText rows built from each line's characters and pinyin, plays the
 * user's own recording for a tapped row from the app's files directory, and can show a speed badge
 * per row. onBindViewHolder splits the text with getStr and groups characters with getList, then
 * binds the row with its entry from resultFlag. Once setResultYL or setIsYLflag has turned badges
 * on, it calls showYL with the row's value from resultYLFlag. resultFlag starts empty, so
 * setResultFlag must supply one array per row before binding. All rows share one MediaPlayer,
 * tracked by play and playIndex.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Pinyin;
import com.valdaria.sinology.model.Record;
import com.valdaria.sinology.ui.fragment.RecordFragment;
import com.valdaria.sinology.widget.BadgeView;
import com.valdaria.sinology.widget.PinyinText;

import io.realm.RealmList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoemRecAdapter extends RecyclerView.Adapter<PoemRecAdapter.ItemHolder> {

    protected RealmList<Record> mData;
    protected Context mContext;
    protected int authorPos;
    protected int authorIndex;
    /**
     * Per-row speed values read by position; null or empty gives every row 0, and otherwise it
     * needs an entry for each row.
     */
    protected int[] resultYLFlag;
    /**
     * Starts empty, so binding any row throws until setResultFlag replaces it.
     */
    protected ArrayList<int[]> resultFlag = new ArrayList<>();
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    protected boolean play = false;
    /**
     * Row whose recording was started last, compared against the tapped row while play is true.
     */
    protected int playIndex = 0;
    /**
     * When false, showYL returns at once and each badge view keeps the visibility it already had.
     */
    protected boolean isYLflag = false;
    /**
     * Replaced by a new BadgeView on every showYL call, so only the latest badge is held.
     */
    private BadgeView badgeView;

    public PoemRecAdapter(Context mContext, RealmList<Record> mData, int authorIndex) {
        this.mContext = mContext;
        this.mData = mData;
        this.resultYLFlag = null;
        this.authorIndex = authorIndex;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing play means the next tap starts a clip instead of counting as a stop.
                play = false;
            }
        });
        // Reset, not released, so the next tap can play again with the same player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                play = false;
                mediaPlayer.reset();
                // Returning false makes MediaPlayer also call the completion listener.
                return false;
            }
        });
    }

    /**
     * Walks ps by index, pairs each entry with text[i] and returns [pinyins, units]; text entries
     * beyond ps.size() are never read. Because getStr keeps spaces on non-author lines, a space is
     * a text entry here and, with a blank pinyin, is appended to the previous unit.
     */
    public static List<String[]> getList(RealmList<Pinyin> ps, String[] text) {
        List<String> units = new ArrayList<>();
        List<String[]> result = new ArrayList<>();
        List<String> pinyins = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            // A non-blank pinyin or a "·" in the text makes a unit of its own; indexes past the
            // end of the text pass this test but are dropped by the next check.
            if (ps.get(i).getP() != " " && !" ".equalsIgnoreCase(ps.get(i).getP()) && !"".equalsIgnoreCase(ps.get(i).getP())
                    || isPlaceholder(text, i)) {
                if (i <= text.length - 1) {
                    pinyins.add(ps.get(i).getP());
                    // A preceding opening mark such as “ or 《 is joined with this character into
                    // one unit.
                    if (units.size() > 0 && isBeHand(units.get(units.size() - 1))) {
                        units.set(units.size() - 1, units.get(units.size() - 1) + text[i]);
                    } else {
                        units.add(text[i]);
                    }
                }
            } else {
                String str = text[i];
                // An opening mark with blank pinyin starts a new unit for the next character to
                // join; any other blank-pinyin entry, such as punctuation or a space, is appended
                // to the previous unit.
                if (isBeHand(str)) {
                    units.add(str);
                } else {
                    // A closing mark at index 0 has no earlier unit and throws on units.get(-1).
                    units.set(units.size() - 1, units.get(units.size() - 1) + str);
                }
            }
        }
        result.add(0, pinyins.toArray(new String[pinyins.size()]));
        result.add(1, units.toArray(new String[units.size()]));
        return result;
    }

    /**
     * Positions past the end of the text and the middle dot both count as carrying pinyin.
     */
    private static boolean isPlaceholder(String[] s, int index) {
        if (index >= s.length) return true;
        return "·".contains(s[index]);
    }


    /**
     * Only the opening marks “, 《, （ and ( attach forward; empty input returns false.
     */
    private static boolean isBeHand(String s) {
        if (TextUtils.isEmpty(s)) return false;
        return "“《（(".contains(s);
    }

    /**
     * Copies every pinyin string in order, blanks included, without pairing it against any text.
     */
    public static String[] getList(RealmList<Pinyin> p) {
        String[] a = new String[p.size()];
        for (int i = 0; i < p.size(); i++) {
            a[i] = p.get(i).getP();
        }
        return a;
    }

    public void setResultFlag(ArrayList<int[]> resultFlag) {
        this.resultFlag = resultFlag;
    }

    public void setResultYLFlag(int[] yLFlag) {
        this.resultYLFlag = yLFlag;
    }

    public void setIsYLflag(boolean isYLflag) {
        this.isYLflag = isYLflag;
    }

    /**
     * Sets the badge values and the on/off switch in one call; the change shows only when rows are
     * bound again.
     */
    public void setResultYL(int[] yLFlag, boolean isYLflag) {
        setResultYLFlag(yLFlag);
        setIsYLflag(isYLflag);
    }

    public void setAuthorPos(int authorPos) {
        this.authorPos = authorPos;
    }

    @Override
    public PoemRecAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PoemRecAdapter.ItemHolder holder, final int position) {
        final Record record = mData.get(position);
        int authorPo;
        if (position < authorIndex) {
            authorPo = 1;
        } else if (position == authorIndex) {
            authorPo = 2;
        } else {
            authorPo = 3;
        }
        // The author line loses its spaces; a leading empty entry from split("") is then removed
        // so text index 0 lines up with pinyin index 0.
        String[] strArr = getStr(record.getTxt(), authorPo);
        String[] ordStrArr = strArr;
        if (strArr[0] == "" || "".equalsIgnoreCase(strArr[0])) {
            strArr = Arrays.copyOfRange(ordStrArr, 1, ordStrArr.length);
        }
        List<String[]> list = getList(record.getPs(), strArr);
        String[] pinyins = list.get(0);
        String[] units = list.get(1);
        int resultYLItem = 0;
        // Without badge values every row falls back to 0, which showYL draws in the normal color.
        if (resultYLFlag != null && resultYLFlag.length > 0) {
            resultYLItem = resultYLFlag[position];
        }

        // Throws unless setResultFlag supplied an array for this position.
        int[] flag = resultFlag.get(position);
        holder.mText1.setVisibility(View.GONE);
        holder.mText.setText(units, pinyins, authorPo, authorPos, authorIndex, position, flag);
        // Runs on every bind while isYLflag is true, so a recycled row builds a new badge each
        // time.
        showYL(holder.textViewYL, resultYLItem, isYLflag);
        // Every tap is handled here, with no show-all gate; canPlay is local and starts false on
        // each tap.
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    boolean canPlay = false;
                    // A tap while play is true stops the clip; the same row then stays stopped,
                    // while a different row goes on to load its own recording.
                    if (play) {
                        mediaPlayer.stop();
                        if (position == playIndex) {
                            play = false;
                        } else {
                            canPlay = true;
                        }
                    } else {
                        play = true;
                        canPlay = true;
                    }

                    if (canPlay) {
                        // reset returns the player to idle so setDataSource can be called again
                        // after stop or completion.
                        mediaPlayer.reset();
                        playIndex = position;
                        // Recordings are read from filesDir/standRecordSaveName/<record id>.mp3; a
                        // missing file makes setDataSource or prepare throw into the catch below.
                        String path = mContext.getFilesDir().getAbsolutePath() + File.separator + RecordFragment.standRecordSaveName + File.separator;

                        mediaPlayer.setDataSource(path + record.getId() + ".mp3");
                        // prepare is synchronous and runs on the UI thread.
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing plays, so the next tap starts playback instead of stopping it.
                    play = false;
                }
            }
        });

        // Both are hidden first because recycled holders keep their earlier visibility; only the
        // first row shows the header and only the last row the footer.
        holder.header.setVisibility(View.GONE);
        holder.footer.setVisibility(View.GONE);
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return null == mData ? 0 : mData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public PinyinText mText, mText1;
        public View header, footer;
        public TextView textViewYL, textViewYL1;

        public ItemHolder(View itemView) {
            super(itemView);
            mText = (PinyinText) itemView.findViewById(R.id.pinyin_text);
            mText1 = (PinyinText) itemView.findViewById(R.id.pinyin_text1);
            header = itemView.findViewById(R.id.item_header);
            footer = itemView.findViewById(R.id.item_footer);
            textViewYL = (TextView) itemView.findViewById(R.id.textviewid);
            textViewYL1 = (TextView) itemView.findViewById(R.id.textviewid1);
        }
    }

    /**
     * Splits the line into one-character strings; the caller drops the leading empty entry that
     * split("") yields on some runtimes.
     */
    public String[] getStr(String text, int authorPo) {
        String txt = text;
        // spaces are stripped only for the author line
        String t = authorPo == 2 ? txt.replaceAll(" ", "") : txt;
        return t.split("");
    }

    /**
     * A negative num shows the slow color, a positive one fast, and zero normal; when isYL is
     * false the view keeps its previous visibility.
     */
    public void showYL(View view, int num, boolean isYL) {
        if (!isYL) return;
        // The view is made visible before the badge is built, so it stays visible even if a later
        // step fails.
        view.setVisibility(View.VISIBLE);
        // Each badge is attached to the given view and centred on it.
        badgeView = new BadgeView(mContext, view);
        badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
        try {
            // Mutated, so setColor tints this badge only and not the state shape_round shares.
            GradientDrawable drawable = (GradientDrawable) view.getResources().getDrawable(R.drawable.shape_round).mutate();
            if (num < 0) {
                drawable.setColor(mContext.getResources().getColor(R.color.slow));
            } else if (num > 0) {
                drawable.setColor(mContext.getResources().getColor(R.color.fast));
            } else {
                drawable.setColor(mContext.getResources().getColor(R.color.normal));
            }
            // The badge gets 10sp text, no margin and centred gravity, and show() displays it over
            // the target view.
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            badgeView.setBackground(drawable);
            badgeView.setBadgeMargin(0, 0);
            badgeView.setGravity(Gravity.CENTER);
            badgeView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
