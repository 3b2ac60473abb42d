/*
 * Displays poem lines as RecyclerView rows, each a PinyinText built from the line's characters
 * paired with its pinyin entries, and plays a clip bundled in the app's assets when a row is
 * tapped. onBindViewHolder cuts the text with getStr and groups characters and punctuation into
 * units with getList. Unless setIsShowAll(true) has been called, it then blanks every row after
 * the first two. setResultFlag must be called with one int array per row before any binding,
 * because resultFlag starts null. All rows share one MediaPlayer; play and playIndex track which
 * row is sounding, and releaseMediaPalyer ends the player for good.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.Pinyin;
import com.valdaria.sinology.model.Record;
import com.valdaria.sinology.widget.PinyinText;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoemPassGameAdapter extends RecyclerView.Adapter<PoemPassGameAdapter.ItemHolder> {

    protected RealmList<Record> mData;
    protected Context mContext;
    protected int authorPos;
    /**
     * Row index of the author line: rows before it get authorPo 1, this row gets 2, and rows after
     * it get 3.
     */
    protected int authorIndex;
    /**
     * When false, rows from position 2 on are blanked and taps play nothing; it starts false.
     */
    protected boolean isShowAll;

    /**
     * One flag array per row, read by position in onBindViewHolder; it stays null until
     * setResultFlag is called.
     */
    protected ArrayList<int[]> resultFlag = null;
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True from a tap that starts a clip until completion, an error, a failed start or a second
     * tap on the same row.
     */
    protected boolean play = false;
    /**
     * Row whose clip was started last; while play is true, a tap on this row stops playback
     * instead of restarting it.
     */
    protected int playIndex = 0;
    /**
     * Set on each tap to decide whether a new clip is loaded after the optional stop.
     */
    protected boolean canPlay = false;

    public PoemPassGameAdapter(Context mContext, RealmList<Record> mData, int authorIndex) {
        this.mContext = mContext;
        this.mData = mData;
        this.authorIndex = authorIndex;
        this.isShowAll = false;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Clearing play lets the next tap start the clip again rather than be treated as a
                // stop.
                play = false;
            }
        });
        // After an error the player is reset, not released, so the next tap can play again.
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
     * Removes every space and splits the rest into one-character strings, so "春 眠" becomes
     * ["春","眠"]; split("") cuts by UTF-16 char, so a character outside the BMP becomes two
     * entries.
     */
    public static String[] getStr(String text) {
        String txt = text;
        txt = txt.replaceAll(" ", "");
        return txt.split("");
    }

    /**
     * Pairs text[i] with ps.get(i) by index and returns [pinyins, units]. A non-blank pinyin or a
     * "·" adds a pinyin and a unit, and a blank pinyin appends its character to the previous unit.
     * An opening mark starts a unit that the next pinyin character joins. Example: text
     * ["“","春","眠","，"] with pinyin [" ","chūn","mián"," "] gives pinyins ["chūn","mián"] and
     * units ["“春","眠，"].
     */
    public static List<String[]> getList(RealmList<Pinyin> ps, String[] text) {
        List<String> units = new ArrayList<>();
        List<String[]> result = new ArrayList<>();
        List<String> pinyins = new ArrayList<>();
        for (int i = 0; i < ps.size(); i++) {
            // A position counts as a character with its own reading when its pinyin is neither a
            // single space nor empty, or when the text there is "·"; indexes past the end of the
            // text also pass this test but are dropped just below.
            if (ps.get(i).getP() != " " && !" ".equalsIgnoreCase(ps.get(i).getP()) && !"".equalsIgnoreCase(ps.get(i).getP())
                    || isPlaceholder(text, i)) {
                // Pinyin entries past the end of the text are skipped, so both arrays can be
                // shorter than ps.
                if (i <= text.length - 1) {
                    pinyins.add(ps.get(i).getP());
                    // An opening mark left as the last unit absorbs this character, so "“" and "春"
                    // share one unit under one pinyin.
                    if (units.size() > 0 && isBeHand(units.get(units.size() - 1))) {
                        units.set(units.size() - 1, units.get(units.size() - 1) + text[i]);
                    } else {
                        units.add(text[i]);
                    }
                }
            } else {
                // Only reached with i inside the text, since isPlaceholder returns true for any
                // index past its end.
                String str = text[i];
                if (isBeHand(str)) {
                    units.add(str);
                } else {
                    // A closing mark at index 0 has no earlier unit and throws on units.get(-1).
                    units.set(units.size() - 1, units.get(units.size() - 1) + str);
                }
            }
        }
        // Index 0 holds the pinyins and index 1 the units, which callers read back with
        // list.get(0) and list.get(1).
        result.add(0, pinyins.toArray(new String[pinyins.size()]));
        result.add(1, units.toArray(new String[units.size()]));
        return result;
    }

    /**
     * True past the end of s or where the entry is the middle dot "·", so such positions count as
     * carrying pinyin.
     */
    private static boolean isPlaceholder(String[] s, int index) {
        if (index >= s.length) return true;
        return "·".contains(s[index]);
    }


    /**
     * Recognises the opening marks “, 《, （ and ( that attach to the character after them; empty
     * input returns false.
     */
    private static boolean isBeHand(String s) {
        if (TextUtils.isEmpty(s)) return false;
        return "“《（(".contains(s);
    }

    public void setResultFlag(ArrayList<int[]> resultFlag) {
        this.resultFlag = resultFlag;
    }

    public void setAuthorPos(int authorPos) {
        this.authorPos = authorPos;
    }

    public void setIsShowAll(boolean isShowAll) {
        this.isShowAll = isShowAll;
    }

    /**
     * Stops any playing clip and frees the player; after this, player calls from a later tap throw
     * into its catch block, which clears play and plays nothing.
     */
    public void releaseMediaPalyer() {
        if (mediaPlayer != null) {
            Log.v("进入paly 等于 ", play + "");
            if (mediaPlayer.isPlaying()) {
                Log.v("进入paly 等于 true", play + "");
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    private void stopMediaPlayer() {
        if (mediaPlayer != null) {
            Log.v("进入paly 等于 ", play + "");
            if (mediaPlayer.isPlaying()) {
                Log.v("进入paly 等于 true", play + "");
                mediaPlayer.stop();
            }
        }
    }

    /**
     * Stops playback only when b is true; unlike releaseMediaPalyer the player stays usable, and
     * play keeps its value.
     */
    public void setStopMediaPlayer(boolean b) {
        if (b) {
            stopMediaPlayer();
        }
    }

    @Override
    public PoemPassGameAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row inflates item_record, and viewType is ignored because all rows share one
        // layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new ItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PoemPassGameAdapter.ItemHolder holder, final int position) {
        final Record record = mData.get(position);
        int authorPo;
        if (position < authorIndex) {
            authorPo = 1;
        } else if (position == authorIndex) {
            authorPo = 2;
        } else {
            authorPo = 3;
        }

        // Cuts the line into characters; a leading empty entry from split("") is dropped so text
        // index 0 lines up with pinyin index 0.
        String[] ordStrArr = getStr(record.getTxt());
        String[] strArr = ordStrArr;
        if (ordStrArr[0] == "" || "".equalsIgnoreCase(ordStrArr[0])) {
            strArr = Arrays.copyOfRange(ordStrArr, 1, ordStrArr.length);
        }
        List<String[]> list = getList(record.getPs(), strArr);
        String[] pinyins = list.get(0);
        String[] units = list.get(1);
        // Rows after index 1 are blanked with "__" and empty pinyin; only the first pinyins.length
        // units are replaced, which matches units because each pinyin adds at most one unit.
        if (!isShowAll) { //当只显示上述,隐藏下句
            if (position > 1) {
                for (int i = 0; i < pinyins.length; i++) {
                    units[i] = "__";
                    pinyins[i] = "";
                }
            }
        }
        // Throws unless setResultFlag supplied a list with an entry for this position.
        int[] flag = resultFlag.get(position);
        Log.e("CCC", flag.toString());
        // The second text view is never filled here, so it is hidden on every bind.
        holder.mText1.setVisibility(View.GONE);
        holder.mText.setText(units, pinyins, authorPo, authorPos, authorIndex, position, flag);
        // The listener captures this row's position and record; taps do nothing unless isShowAll
        // is true.
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowAll) {
                    try {
                        // A tap while a clip plays always stops it; the same row then stays
                        // stopped, while another row goes on to load its own clip.
                        if (play) {
                            mediaPlayer.stop();
                            if (position == playIndex) {
                                play = false;
                                canPlay = false;
                            } else {
                                canPlay = true;
                            }
                        } else {
                            play = true;
                            canPlay = true;
                        }

                        if (canPlay) {
                            // reset returns the player to idle, which is needed after stop or
                            // completion before a new data source can be set.
                            mediaPlayer.reset();
                            playIndex = position;
                            // openFd gives a window into the package file, so its start offset and
                            // length must be passed on; it throws for compressed assets, and the
                            // catch then clears play.
                            AssetFileDescriptor fd = mContext.getAssets().openFd("record/" + record.getId() + ".mp3");
                            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                            fd.close();
                            // prepare is synchronous and blocks the UI thread until the clip is
                            // ready.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        play = false;
                    }
                }
            }
        });

        // Both are hidden first because recycled holders keep the visibility from their earlier
        // row; then only the first row shows the header and only the last row shows the footer.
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

        public ItemHolder(View itemView) {
            super(itemView);
            mText = (PinyinText) itemView.findViewById(R.id.pinyin_text);
            mText1 = (PinyinText) itemView.findViewById(R.id.pinyin_text1);
            header = itemView.findViewById(R.id.item_header);
            footer = itemView.findViewById(R.id.item_footer);
        }
    }
}
