/*
 * Draws one row of Chinese cells with pinyin above each, colouring cells whose result flag is 1 in
 * red. Neither setter triggers a redraw. In mode 2 onDrawAuthor lays cells out leftwards from the
 * right edge; other modes split the width between the margins into equal cells and centre each
 * character and its pinyin. Blank cells have no pinyin entry, so pinyin indices trail cell indices
 * by the number of blanks passed.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class OtherPinyinText extends View {

    public static final String PINYIN_COLOR = "#ff262d3f";

    public static final String TEXT_COLOR = "#ff262d3f";

    public static final int PINYIN_SIZE = 14;

    public static final int TITLE_MARGIN = 20;

    public static final int AUTHOR_SPACE = 10;

    /**
     * Reference glyph whose measured width stands for one character when pinyin is placed over
     * multi-character cells.
     */
    public static final String commonText = "标";

    public static final int TEXT_SIZE = 18;

    private static final int MAX_LEN = 10;

    protected String[] pinyins = {"zao", "fa", "bai", "di", "cheng"};

    protected String[] text = {"早", "发", "白", "帝", "城"};

    protected int type = 1;// 1.title 2.author 3.fanti 4.yinbiao

    /**
     * Read by index for every cell in onDraw, so it needs at least text.length entries.
     */
    protected int[] resultFlag = {0, 0, 0, 0, 0};// 0.正常 1.错误 2.答案

    /**
     * Cell index in author mode at which an extra gap of one character width is opened to its
     * left.
     */
    protected int authorPos;

    /**
     * Count of blank cells passed so far in the current onDraw pass; j - offset indexes pinyins.
     */
    protected int offset;

    private Paint paint = new Paint();

    private Context mContext;

    public OtherPinyinText(Context context) {
        super(context);
        mContext = context;
    }

    public OtherPinyinText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public OtherPinyinText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Keeps the given arrays and starts fresh all-zero flags sized to cnstr, so earlier flags must
     * be set again afterwards.
     */
    public void setText(String[] cnstr, String[] pystr, int _type, int _pos) {
        text = cnstr;
        pinyins = pystr;
        type = _type;
        authorPos = _pos;
        resultFlag = new int[text.length];
        for (int i = 0; i < text.length; i++) {
            resultFlag[i] = 0;
        }
    }

    public void setResultFlag(int[] resultFlag) {
        this.resultFlag = resultFlag;
    }

    /**
     * Only flag 1 turns red; 0 and 2 both use TEXT_COLOR.
     */
    private int getTextColor(int flag) {
        return flag == 1 ? Color.RED : Color.parseColor(TEXT_COLOR);
    }

    private float getXpos(Paint p, int pos, boolean zi) {
        int wordWidth = (getWidth() - getMargin() * 2) / 10;

        int len = text.length;
        if (pos == len - 1 && zi) {// 特殊位置
            if (len == 10) {
                return (float) (getMargin() + wordWidth * (pos + 0.2) + wordWidth * 1.0 / 2
                        - p.measureText(text[pos]) * 1.0 / 2);
            } else {
                return (float) (getMargin() + wordWidth * (pos + (10 - len) * 1.0 / 2  + 0.2) + wordWidth * 1.0 / 2
                        - p.measureText(text[pos]) * 1.0 / 2);
            }
        } else {
            if (len == 10) {
                return (float) (getMargin() + wordWidth * (pos) + wordWidth * 1.0 / 2
                        - p.measureText(text[pos]) * 1.0 / 2);
            } else {
                return (float) (getMargin() + wordWidth * (pos  + (10 - len) * 1.0 / 2) + wordWidth * 1.0 / 2
                        - p.measureText(text[pos]) * 1.0 / 2);
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        offset = 0;
        if (type == 2) {
            onDrawAuthor(canvas);
            return;
        }
        int pH = getHeight() - 5;
        // Equal cell width, e.g. width 1000 px, margin 60 px and 5 cells give (1000 - 120) / 5 =
        // 176 px per cell.
        int maxlen = (getWidth() - getMargin() * 2) / text.length;
        for (int j = 0; j < text.length; j++) {

            paint.setTypeface(Typeface.DEFAULT);
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(getTextColor(resultFlag[j]));
            if (type == 1) {
                paint.setTextSize(sp2px(20));
            } else {
                paint.setTextSize(sp2px(TEXT_SIZE));
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Glyph box height, used to centre the character vertically on two thirds of the
            // height: baseline = pH*2/3 + height/2 - bottom.
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;

            /*
             * 原理 pH : pH*1/3 = pH/2 : X
             */
            float offsetY = pH * 2 / 3 + fontTotalHeight / 2 - fontMetrics.bottom;
            float x;
            // Centres the character in cell j: margin + cell * j + half a cell minus half its
            // measured width.
            x = getMargin() + maxlen * j + maxlen / 2 - paint.measureText(text[j]) / 2;
            canvas.drawText(text[j], x, offsetY, paint);

            float szi = paint.measureText(commonText);
            // Clears the character's colour and size so the pinyin settings start from defaults.
            paint.reset();

            // Blank cells draw no pinyin, e.g. text {早, " ", 发} with pinyins {zao, fa} gives 发
            // pinyins[1].
            if(text[j].trim().isEmpty()){//无字
                offset += 1;
                continue;
            }

            if (pinyins.length <= j - offset || j - offset < 0) {
                continue;
            }
            paint.setColor(getTextColor(resultFlag[j]));
            if (type == 1) {
                paint.setTextSize(sp2px(PINYIN_SIZE+2));
            }
            if (type == 1 && text.length >= 8) {
                paint.setTextSize(sp2px(8));
            } else {
                paint.setTextSize(sp2px(PINYIN_SIZE));//下面的拼音字号
            }
            float py = paint.measureText(pinyins[j - offset]);
            // Pinyin baseline sits at one third of the height, above the characters.
            float offsetY2 = pH / 3;

            // A cell of two or more characters (a character with its punctuation).
            if (text[j].length() >= 2) {//复音词
                // Both branches end at centre - (py + szi) / 2, centring the pinyin over the first
                // glyph of a two-glyph cell.
                x = getMargin() + maxlen * j + maxlen / 2 - paint.measureText(pinyins[j - offset]);
                if (py > szi) {
                    x += (py - szi) / 2;
                } else {
                    x -= (szi - py) / 2;
                }
            } else {
                x = getMargin() + maxlen * j + maxlen / 2 - paint.measureText(pinyins[j - offset]) / 2;
            }

            canvas.drawText(pinyins[j - offset], x, offsetY2, paint);

            paint.reset();
        }
    }

    protected void onDrawAuthor(Canvas canvas) {
        int pH = getHeight() - 5;
        int showWidth = getWidth();
        // Distance in px from the right edge to the next cell's right side, growing as cells are
        // drawn right to left.
        float xOffset = 20;
        // Blank cells have no pinyin entry, so the pinyins are taken from the end, one per other cell.
        int p = pinyins.length;
        for (int j = text.length - 1; j >= 0; j--) {

            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(getTextColor(resultFlag[j]));
            paint.setTextSize(sp2px(PINYIN_SIZE));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;

            /*
             * 原理 pH : pH*1/3 = pH/2 : X
             */
            float offsetY = pH * 2 / 3 + fontTotalHeight / 2 - fontMetrics.bottom;
            float x;
            float zi = paint.measureText(text[j]);
            x = showWidth - xOffset - zi;
            canvas.drawText(text[j], x, offsetY, paint);
            if (j == authorPos) {
                canvas.drawText("  ", x - zi, offsetY, paint);
            }
            paint.reset();
            paint.setTextSize(sp2px(10));

            float offsetY2 = pH / 3;
            // Blank cells get an empty pinyin without consuming one, so pinyins needs at least one
            // entry per non-blank cell.
            String pinyin = text[j].trim().isEmpty() ? "" : pinyins[--p];
            float py = paint.measureText(pinyin);
            // Aligns the pinyin's right edge with the character's when it is wider, otherwise
            // starts it at the character's left edge.
            x = showWidth - xOffset - (py > zi ? py : zi);
            canvas.drawText(pinyin, x, offsetY2, paint);
            if (j == authorPos) {
                canvas.drawText("  ", x - zi, offsetY2, paint);
                // Extra gap of one character width to the left of the author position.
                xOffset += zi;
            }

            // Advances by the pinyin width when it is wider, otherwise by the character width plus
            // 10 px.
            xOffset += (py > zi ? py : zi + 10);

            paint.reset();
        }
    }


    private int getMargin() {
        return dip2px(TITLE_MARGIN);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int sp2px(float spValue) {
        final float scale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
