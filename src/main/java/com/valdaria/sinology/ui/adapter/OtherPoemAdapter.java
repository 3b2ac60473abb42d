/*
 * Shows the lines of a recording as pinyin rows and plays one recording from assets when a row is
 * tapped. Each bind splits the row's text into single characters and lines them up with its pinyin
 * list through getList. Rows longer than twelve characters are spread over two pinyin views.
 * setResultFlag must be called before binding, because every row reads its per-character flags
 * from it. An optional percentage badge comes from setResultYL. A single MediaPlayer, with the
 * play and playIndex fields, is shared by all rows, so only one recording plays at a time.
 */
package com.valdaria.sinology.ui.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdaria.sinology.R;
import com.valdaria.sinology.model.OtherPinyin;
import com.valdaria.sinology.model.OtherRecord;
import com.valdaria.sinology.widget.BadgeView;
import com.valdaria.sinology.widget.OtherPinyinText;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OtherPoemAdapter extends RecyclerView.Adapter<OtherPoemAdapter.ItemHolder> {
    protected Context mContext;
    protected RealmList<OtherRecord> mData;
    /**
     * One player for the whole adapter; starting another row first stops the recording that is
     * playing.
     */
    protected MediaPlayer mediaPlayer = new MediaPlayer();
    protected boolean play = false;
    /**
     * Row whose recording was started last. With play set, a click on this row stops it instead of
     * restarting it.
     */
    protected int playIndex = 0;
    /**
     * Per-row arrays with one flag for each character, handed to the pinyin views. It must be set
     * before binding and needs an entry for every position.
     */
    protected ArrayList<int[]> resultFlag = null;
    /**
     * Per-row percentage for the badge. When null or empty, every row uses 0.
     */
    protected int[] resultYLFlag = null;
    /**
     * Turns the badges on; when false, showYL returns at once.
     */
    protected boolean isYLflag = false;
    private BadgeView badgeView;

    public OtherPoemAdapter(Context context, RealmList<OtherRecord> data) {
        mContext = context;
        mData = data;
        //播放结束或出错时重置播放状态
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play = false;
            }
        });
        // Reset, not released, so the next click can play again with the same player.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                play = false;
                mediaPlayer.reset();
                return false;
            }
        });
    }

    /**
     * Removes every space and then splits the text into single characters, so "a b c" gives a, b,
     * c. The split can produce an empty first element, and onBindViewHolder drops it.
     */
    public static String[] getStr(String str) {
        str = str.replaceAll(" ", "");
        return str.split("");
    }

    /**
     * Returns two arrays: element 0 holds the pinyin strings and element 1 the characters. When
     * the last pinyin entry is a single space, its slot stays null and the last character is
     * joined to the one before it, so text A, B, C, D becomes A, B, CD. In that case text must
     * have at least two elements.
     */
    public static List<String[]> getList(RealmList<OtherPinyin> ps, String[] text) {
        List<String[]> result = new ArrayList<String[]>();
        String[] p = new String[ps.size()];
        boolean isOutIndex = false;
        for (int i = 0; i < ps.size(); i++) {
            if (i == ps.size() - 1 && (ps.get(ps.size() - 1).getP() == " " ||
                    " ".equalsIgnoreCase(ps.get(ps.size() - 1).getP()))) {
                isOutIndex = true;
            } else {
                if (!isOutIndex) {
                    p[i] = ps.get(i).getP();
                }
            }
        }
        if (isOutIndex) {
            String lastText = text[text.length - 1];
            text = Arrays.copyOfRange(text, 0, text.length - 1);
            text[text.length - 1] = text[text.length - 1] + lastText;
        }
        result.add(0, p);
        result.add(1, text);
        return result;
    }

    public void setResultFlag(ArrayList<int[]> resultFlag) {
        this.resultFlag = resultFlag;
    }

    public void setResultYLFlag(int[] resultYLFlag) {
        this.resultYLFlag = resultYLFlag;
    }

    public void setIsYLflag(boolean isYLflag) {
        this.isYLflag = isYLflag;
    }

    /**
     * Sets the badge values and the badge switch in one call.
     */
    public void setResultYL(int[] resultYLFlag, boolean isYLflag) {
        setResultYLFlag(resultYLFlag);
        setIsYLflag(isYLflag);
    }

    @Override
    public ItemHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_record, parent, false);
        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int position) {
        //通过position记录录音位置
        final OtherRecord record = mData.get(position);
        String[] text = getStr(record.getTxt());
        String[] text1;
        // Drops an empty leading element so that characters start at index 0, in line with the
        // pinyin array.
        if (text[0] == "" || "".equalsIgnoreCase(text[0])) {
            text1 = Arrays.copyOfRange(text, 1, text.length);
        } else {
            text1 = text;
        }
        List<String[]> list = getList(record.getPs(), text1);
        String[] ps = list.get(0);
        String[] units = list.get(1);
        // Flags for this row. An entry in resultFlag is needed for every position, or the bind
        // fails.
        int[] ints = resultFlag.get(position);
        int yl_number = 0;
        if (resultYLFlag != null && resultYLFlag.length > 0) {
            yl_number = resultYLFlag[position];
        }
        // Hidden by default and shown only for long rows, so a recycled holder that had a second
        // line loses it.
        holder.mText1.setVisibility(View.GONE);
        // Splits a long row at twelve characters, with pinyin and flags split at the same index.
        // For example, 20 characters put 12 on mText and 8 on mText1. Both ps and ints must be at
        // least as long as units.
        if (units.length > 12) {
            String[] units1 = new String[12];
            String[] ps1 = new String[12];
            int[] ints1 = new int[12];
            //字符串前十二个字符给第一个textveiw
            for (int i = 0; i < 12; i++) {
                units1[i] = units[i];
                // Assumes ps and ints are at least as long as units.
                ps1[i] = ps[i];
                ints1[i] = ints[i];
            }
            String[] units2 = new String[units.length - 12];
            String[] ps2 = new String[units.length - 12];
            int[] ints2 = new int[units.length - 12];
            int u = 0;
            for (int t = 12; t < units.length; t++) {
                units2[u] = units[t];
                ps2[u] = ps[t];
                ints2[u] = ints[t];
                u++;
            }
            holder.mText.setText(units1, ps1, 3, 0);
            holder.mText.setResultFlag(ints1);
            holder.mText1.setText(units2, ps2, 3, 0);
            holder.mText1.setResultFlag(ints2);
            holder.mText1.setVisibility(View.VISIBLE);
            // In a split row the badge sits on the second line's view; a short row uses the first
            // one.
            showYL(holder.textViewYL1, yl_number, isYLflag);
        } else {
            //正常
            holder.mText.setText(units, ps, 3, 0);
            holder.mText.setResultFlag(ints);
            showYL(holder.textViewYL, yl_number, isYLflag);
        }
        // Only the first pinyin view handles taps. While playing, the player is stopped. A tap on
        // the playing row leaves it stopped, and a tap on another row loads and starts that row's
        // recording. While idle, the tapped row's recording starts.
        holder.mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //假如正在其他位置播放，则停止,播放本次
                    if (play) {
                        mediaPlayer.stop();
                        if (position == playIndex) {
                            play = false;
                        } else {
                            play = true;
                            mediaPlayer.reset();
                            playIndex = position;
                            // The recording asset is record/<id>.mp3; a missing file throws, is
                            // caught and logged, and play is cleared.
                            AssetFileDescriptor afd = mContext.getAssets().openFd("record/" + record.getId() + ".mp3");
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                            afd.close();
                            // prepare blocks until the source is ready, so start follows only once
                            // it can play.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    } else {
                        play = true;
                        mediaPlayer.reset();
                        playIndex = position;
                        AssetFileDescriptor afd = mContext.getAssets().openFd("record/" + record.getId() + ".mp3");
                        mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                    }
                } catch (Exception e) {
                    // Any failure while loading or starting clears play, so the next tap starts
                    // again from reset.
                    e.printStackTrace();
                    play = false;
                }
            }
        });
        //隐藏头尾
        holder.header.setVisibility(View.GONE);
        holder.footer.setVisibility(View.GONE);
        // Header and footer are hidden first, because holders are recycled. Then the header shows
        // only on the first row and the footer only on the last, and a list of one row shows both.
        if (position == 0) {
            holder.header.setVisibility(View.VISIBLE);
        }
        if (position == getItemCount() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return mData == null ? 0 : mData.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        public OtherPinyinText mText;
        public OtherPinyinText mText1;
        public View header;
        public View footer;
        public TextView textViewYL;
        public TextView textViewYL1;

        public ItemHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.pinyin_text);
            mText1 = itemView.findViewById(R.id.pinyin_text1);
            header = itemView.findViewById(R.id.item_header);
            footer = itemView.findViewById(R.id.item_footer);
            textViewYL = itemView.findViewById(R.id.textviewid);
            textViewYL1 = itemView.findViewById(R.id.textviewid1);
        }
    }

    /**
     * Returns without changing the view when badges are off. Otherwise it shows the view and
     * attaches a new BadgeView centred on it, and the field keeps only the latest badge.
     */
    public void showYL(View textViewYL, int yl_number, boolean isYL) {
        if (!isYL) {
            return;
        }
        textViewYL.setVisibility(View.VISIBLE);
        badgeView = new BadgeView(mContext,textViewYL);
        badgeView.setBadgePosition(BadgeView.POSITION_CENTER);
        // Mutated, so setting its colour affects this badge only, not other badges using
        // shape_round.
        GradientDrawable myGrad = (GradientDrawable)textViewYL.getResources().getDrawable(R.drawable.shape_round).mutate();
        // A negative value uses the slow colour and shows its size, so -15 shows 15%. A positive
        // value uses the fast colour, so 8 shows 8%. Zero uses the normal colour and shows 0%.
        if (yl_number < 0){
            myGrad.setColor(mContext.getResources().getColor(R.color.slow));
            badgeView.setText(yl_number*(-1)+"%");
        } else if (yl_number > 0){
            myGrad.setColor(mContext.getResources().getColor(R.color.fast));
            badgeView.setText(yl_number+"%");
        } else{
            myGrad.setColor(mContext.getResources().getColor(R.color.normal));
            badgeView.setText(yl_number+"%");
        }
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        // 设置控件背景
        badgeView.setBackground(myGrad);
        // 设置红点偏移量
        badgeView.setBadgeMargin(0, 0);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.show();

    }
}
