/*
 * Draws a row of Chinese characters with the pinyin for each one above it, coloured red wherever
 * the matching result flag is 1. setText hands over the character cells, the pinyin, a type and
 * the flags, and onDraw picks one of three layouts from the type. Type 2 lays out an author line
 * from the right edge, type 1 a title that wraps into rows of eight, and any other value a single
 * content line. The offset field is shared by the draw passes: it counts cells that have no pinyin
 * of their own, so each pinyin is read at index i - offset. onMeasure changes the height only for
 * titles.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import util.LogUtils;

public class PinyinText extends View {

    private static final String TAG = PinyinText.class.getName();

    protected String[] pinyins = new String[]{"zao", "fa", "bai", "di", "cheng"};
    protected String[] text = new String[]{"早", "发", "白", "帝", "城"};
    /**
     * Selects the layout: 2 is the author line, 1 the title, anything else content. Type 1 is also
     * the only type that gets a side margin.
     */
    protected int type = 1;


    public static final String TEXT_COLOR = "#ff262d3f";
    public static final String PINYIN_COLOR = "#ff262d3f";
    public static final int TITLE_MARGIN = 20;
    public static final int TEXT_SIZE = 18;
    public static final int PINYIN_SIZE = 12;
    public static final int AUTHOR_SPACE = 10;

    public static final int MAX_TITLE_NUMBER = 8;
    public static final String commonText = "标";
    public static final String commonPinYin = "chuang";
    private Context mContext;
    /**
     * Reset to 0 at the start of every draw, then raised for each blank or punctuation cell that
     * gets no pinyin.
     */
    protected int offset;
    private int position;

    /**
     * Read at every cell index, so it needs at least as many entries as the text has cells.
     */
    protected int[] resultFlag = new int[]{
            0, 0, 0, 0, 0
    };

    private Paint paint = new Paint();

    public PinyinText(Context context) {
        super(context);
        mContext = context;
    }

    public PinyinText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PinyinText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Keeps the arrays as passed, with no copy, and does not request a layout or a redraw, so the
     * caller has to do that. The author layout later edits the text array in place.
     */
    public void setText(String[] text, String[] pinyins, int type, int authorPos,int authorIndex, int position,int[] resultFlag) {
        Log.e("CCC","setText =  "+Arrays.toString(text));
       this.text = text;
        this.pinyins = pinyins;
        this.type = type;
        this.authorPos = authorPos;
        this.authorIndex = authorIndex;
        this.position = position;
        this.resultFlag = resultFlag;
    }

    private int getTextColor(int flag) {
        return flag == 1 ? Color.RED : Color.parseColor(TEXT_COLOR);
    }

    /**
     * 计算view的宽和高
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only titles get extra height: the measured height is multiplied by the number of
        // eight-character rows.
        if (type == 1) {
            //计算宽和高
            int width = measureHanlder(widthMeasureSpec);
            int height = measureHanlder(heightMeasureSpec);
            int numCount = 8;
            //重新测量高度
            int numLine = 0;
            // When the length is a multiple of eight, the inner test can only pick length / 8.
            // Otherwise one row is added for the remainder, so 16 gives 2 rows and 10 also gives
            // 2.
            if (text.length % numCount == 0) {
                numLine = text.length % numCount > 0 ? text.length / numCount + 1 : text.length / numCount;
            } else {
                numLine = text.length / numCount + 1;
            }
            // Nine characters are drawn as a single row, which matches drawTitle. Without this
            // rule they would be measured as two rows.
            if (text.length == numCount + 1) {
                numLine = 1;
            }
            setMeasuredDimension(width, height * numLine);
        }

        Log.d(TAG, "height" + measureHanlder(heightMeasureSpec));

    }

    /**
     * EXACTLY takes the spec size, AT_MOST takes the smaller of the spec and 50dp, and UNSPECIFIED
     * takes 50dp.
     */
    public int measureHanlder(int measureSpec) {
        int result = 0;
        int specSIze = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        //设置默认宽和高
        int defaultSize = dip2px(50);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSIze;

        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSIze);

        } else {
            result = defaultSize;
        }
        return result;
    }


    protected int authorPos;
    private int authorIndex;

    /**
     * 按类型绘制
     * type 2:底部作者的视图，从右至左排序
     * type 1:诗题目
     * 其他:诗内容
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.e("CCC","type " +type);
        offset = 0;

        if (type == 2) {
            onDrawAuthor(canvas);
        } else if (type == 1) {
            drawTitle(canvas);
        } else {
            drawContent(canvas);
        }
    }

    private void drawContent(Canvas canvas) {

        Log.e("CCC","drawContent  type =  " +type);

        // Leaves 5 px of the view unused at the bottom for text placement.
        int showHeight = getHeight() - 5;
        int showWidth = getWidth();
        float startPos;
        //假如content 小于8 ，那么startPos 必须为8个一组混排的中心位置
        int width = (showWidth - getMargin() * 2) / text.length;
        // Short lines use the slot width of an eight-cell line and are centred. With 800 px and 5
        // characters the slots are 100 px, filling 500 px, so startPos is 150.
        if (text.length < 8) {
            int smallNums = text.length;
            int numCount = 8;
            //算出一组八个xPos 占的宽度
            int totalWidth = showWidth - getMargin() * 2;
            float smallWidth = totalWidth / numCount;
            int smallTotalWidth = smallNums * (int) smallWidth;
            startPos = (showWidth - getMargin() * 2 - smallTotalWidth) / 2;
            //根据这个来修改width
            width = (showWidth - getMargin() * 2) / numCount;
        } else {
            startPos = 0;
        }
        //开始绘制，先绘制中文获取宽度
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(TEXT_SIZE));
        // Each cell must fit the wider of a sample character at text size and the sample pinyin at
        // pinyin size.
        float textWidth = paint.measureText(commonText);
        paint.setTextSize(sp2px(PINYIN_SIZE));

        float pinyinWidth = paint.measureText(commonPinYin);

        //  解决必须能容纳拼音宽度
        if (pinyinWidth > textWidth) {
            textWidth = pinyinWidth;
        }

        //每格宽度至少能容纳一个汉字或拼音
        if (width < textWidth) {
            width = (int) textWidth;
            //重新计算开始位置
            int smallNums = text.length;
            float smallWidth = width;
            int smallTotalWidth = smallNums * (int) smallWidth;
            startPos = (showWidth - getMargin() * 2 - smallTotalWidth) / 2;
        }


        Log.e("CCC", "text = " + Arrays.toString(text));
        Log.e("CCC", "resultFlag = " + Arrays.toString(resultFlag));

        for (int i = 0; i < text.length; i++) {
            //先画 底文字
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);

            Log.e("CCC","paint.setColor "+resultFlag[i]);

            paint.setColor(getTextColor(resultFlag[i]));
            if (type == 1) {
                paint.setTextSize(sp2px(TEXT_SIZE + 2));
            } else {
                paint.setTextSize(sp2px(TEXT_SIZE));
            }
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;
            // Sets the baseline so the glyph's vertical centre lands at two thirds of the drawing
            // height.
            float yPos = showHeight * 2 / 3 + fontHeight / 2 - fontMetrics.bottom;
            // Centres the width of the sample character, not of text[i], in cell i, so every cell
            // lines up the same way.
            float xPos1 = getMargin() + startPos + (i * width + width / 2) - (paint.measureText(commonText)) / 2;
            canvas.drawText(text[i], xPos1, yPos, paint);
            float textCenterWidth = paint.measureText(commonText);
            //画拼音
            paint.reset();

            // A blank cell gets no pinyin and shifts the later cells back by one. For cells 床,
            // blank, 前 with pinyin chuang, qian, cell 2 reads pinyins[1].
            if(text[i].trim().isEmpty()){
                offset ++;
            } else if (pinyins.length > i - offset && i - offset >= 0) {
                paint.setColor(getTextColor(resultFlag[i]));
                if (type == 1) {
                    paint.setTextSize(sp2px(PINYIN_SIZE + 2));
                }
                if (type == 1 && text.length >= 8) {
                    paint.setTextSize(sp2px(PINYIN_SIZE - 6));
                } else {
                    paint.setTextSize(sp2px(PINYIN_SIZE));
                }


                float wordPinWidth = paint.measureText(pinyins[i - offset]);
                // Pinyin baselines sit one third of the way down, above the characters.
                float pinyinStartY = showHeight / 3;
                float xPos;

                //解决拼音错位问题
                String[] trim = commonText.split("");
                // When the split gives three or more pieces, the pinyin is centred on the sample
                // glyph position. Otherwise it is centred directly in the cell.
                if(trim.length >=3){
                    xPos = getMargin() + startPos + (i * width + width / 2) - (paint.measureText(commonText)) / 2 ;
                    if(wordPinWidth > textCenterWidth){
                        xPos = xPos - (wordPinWidth - textCenterWidth)/2;
                    }else{
                        xPos = xPos + (textCenterWidth-wordPinWidth)/2;
                    }
                }else{
                    xPos = getMargin() + startPos + (i * width + width / 2) - (wordPinWidth) / 2;
                }
                canvas.drawText(pinyins[i - offset], xPos, pinyinStartY, paint);
                paint.reset();

            }
        }


    }

    private String[] trimAndMeger(String[] text,String[] pinyins){
        List<String> mergedString = new ArrayList<>();
        boolean hasEnd = false;
        for(int i = pinyins.length-1;i>=0;i--){
            if("^”.。，,!,？$".contains(pinyins[i].trim())){
                mergedString.add(pinyins[i-1]+pinyins[i]);
                hasEnd = true;
            }
            if(!hasEnd || (i != pinyins.length-1 && i != pinyins.length-2)){
                mergedString.add(pinyins[i]);
            }
        }
        // 反转list
        Collections.reverse(mergedString);
        return mergedString.toArray(new String[mergedString.size()]);
    }


    /**
     * Draws up to eight characters per row, with exactly nine as one wider row, and puts each
     * row's pinyin above it.
     */
    private void drawTitle(Canvas canvas) {
        int showHeight = getHeight() - 5;
        int showWidth = getWidth();
        int numCount = 8;
        //计算行数
        int numLine = 0;
        if (text.length % numCount == 0) {
            numLine = text.length % numCount > 0 ? text.length / numCount + 1 : text.length / numCount;
        } else {
            numLine = text.length / numCount + 1;
        }
        if (text.length == numCount + 1) {
            numLine = 1;
        }
        //算出一组八个xPos 占的宽度
        int totalWidth = showWidth - getMargin() * 2;
        // Integer division, so any remainder of the width is dropped.
        float smallWidth = totalWidth / numCount;
        //超过8个字 一行，，，，每一个字的宽度
        int width = (showWidth - getMargin() * 2) / numCount;
        float startPos;
        //假如content 小于8 ，那么startPos 必须为8个一组混排的中心位置
        if (text.length < numCount) {
            int smallNums = text.length;
            int smallTotalWidth = smallNums * (int) smallWidth;
            startPos = (showWidth - getMargin() * 2 - smallTotalWidth) / 2;
        } else if (text.length == numCount + 1) {
            //9个字一排，按9个字计算宽度
            int smallNums = 9;
            width = (showWidth - getMargin() * 2) / smallNums;
            startPos = 0;
        } else {
            startPos = 0;
        }
        //开始绘制，先绘制中文获取宽度
        for (int i = 0; i < text.length; i++) {
            //画中间
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(getTextColor(resultFlag[i]));
            paint.setTextSize(sp2px(TEXT_SIZE + 2));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;

            float xPos;
            //9个字一排
            int row;
            if (text.length == numCount + 1) {
                row = 1;
                xPos = i % (numCount + 1) * width;
            } else {
                //判读行数,从第一行起
                if (i == 0) {
                    row = 1;
                } else {
                    // Works out to i / 8 + 1, so characters 0 to 7 are row 1 and 8 to 15 are row
                    // 2.
                    row = (i + 1) % numCount > 0 ? (i + 1) / numCount + 1 : (i + 1) / numCount;
                }
                xPos = i % numCount * width;
                if (i % numCount == 0) {
                    xPos = 0;
                }
            }

            int line = 0;
            //多于一行时加大行间隙
            if (row > 1) {
                line = dip2px(10) * row;
            }
            // Each row gets showHeight / numLine of height, and the baseline sits two thirds of
            // the way down that height times the row number. The arithmetic is integer until the
            // float term is added: 300 px over 2 rows gives 100 for row 1.
            float yPos = showHeight / numLine * 2 / 3 * row + fontHeight / 2 + line;

            //标点符号造成的文字偏移
            float placeholderOffset = 0;
            // A cell holding punctuation moves half that mark's width. It moves right when the
            // mark is the cell's last character and left otherwise, so 城。 moves right.
            if (hasPlaceholder(text[i])) {
                int placeholderIndex = indexPlaceholder(text[i]);
                char[] chars = text[i].toCharArray();
                if (placeholderIndex != -1) {
                    //标点在末尾时向右偏移，否则向左偏移
                    int direction = placeholderIndex == text[i].length() - 1 ? 1 : -1;
                    placeholderOffset = paint.measureText(chars[placeholderIndex] + "") / 2 * direction;
                }


            }

            // Centres the width of the actual cell string within its slot.
            float xPos1 = getMargin() + startPos + xPos + (width / 2) - (paint.measureText(text[i])) / 2 +  0;
            // When authorIndex is above 1 and position is not 0, startPos is dropped and x is
            // recomputed from the margin and column alone. The unconditional draw after that uses
            // the same value.
            if (text.length == pinyins.length) {
                if(authorIndex > 1){
                    if(position == 0){
                        canvas.drawText(text[i], xPos1 + placeholderOffset, yPos, paint);
                    }else{
                        xPos1 = getMargin()  + xPos  + (width / 2) - (paint.measureText(text[i])) / 2;
                        canvas.drawText(text[i], xPos1 + placeholderOffset, yPos, paint);
                    }
                }
                canvas.drawText(text[i], xPos1 + placeholderOffset, yPos, paint);

            } else {
                if (i - offset < pinyins.length) {
                    canvas.drawText(text[i], xPos1 + placeholderOffset, yPos, paint);
                } else {
                    // Characters beyond the pinyin count are drawn smaller and 25px to the right.
                    paint.setTextSize(sp2px(TEXT_SIZE - 5));
                    canvas.drawText(text[i], xPos1 + placeholderOffset + 25, yPos, paint);

                }
            }

            LogUtils.d(TAG,"position=%d,xPos=%f,yPos=%f,line=%d，gap=%d",i,xPos1,yPos,row,line);
            paint.reset();

            //画拼音
            paint.setTextSize(sp2px(TEXT_SIZE - 6));
            paint.setColor(getTextColor(resultFlag[i]));

            // Only a text longer than its pinyins has blank and punctuation cells without a pinyin
            // of their own: those get none, and later cells read their pinyin offset entries back.
            if (text.length > pinyins.length && (text[i].trim().isEmpty() || hasPlaceholder(text[i]))) {
                offset++;
            } else if (pinyins.length > i - offset && i - offset >= 0) {
                paint.setColor(getTextColor(resultFlag[i]));
                // Places the pinyin baseline a third of a row height above the character baseline,
                // then 4dp higher.
                float yPos2 = yPos - (showHeight / numLine) / 3 - dip2px(4);

                String[] trim = text[i].split("");
                // Centres the pinyin's own width over the slot, using the same startPos and column
                // as the character.
                float xPos2 = getMargin() + startPos + xPos + (width / 2) - (paint.measureText(pinyins[i - offset])) / 2 + 0;

                if(authorIndex > 1){
                    if(position == 0){
                        canvas.drawText(pinyins[i - offset], xPos2, yPos2, paint);
                    }else{
                        xPos2 = getMargin()  + xPos  + (width / 2) - (paint.measureText(pinyins[i - offset])) / 2;
                        canvas.drawText(pinyins[i - offset], xPos2, yPos2, paint);
                    }
                }
                canvas.drawText(pinyins[i - offset], xPos2, yPos2, paint);


                paint.reset();

            }
        }
    }

    /**
     * Returns the index of the first character that belongs to the listed set of quotes and
     * punctuation, or -1 when there is none.
     */
    private int indexPlaceholder(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ("“”《》.。，,!,？".contains(String.valueOf(chars[i]))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Uses the same set as indexPlaceholder, but returns false for null or empty text.
     */
    private boolean hasPlaceholder(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if ("“”《》.。，,!,？".contains(String.valueOf(chars[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lays the cells out from the right edge. The last cell comes first, and each earlier one
     * moves left by 0.9 of a slot, so the array reads left to right on screen.
     */
    protected void onDrawAuthor(Canvas canvas) {
        int showHeight = getHeight() - 5;
        int showWidth = getWidth();

        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        paint.setTextSize(sp2px(TEXT_SIZE - 2));
        float textWidth = paint.measureText(commonText);
        //先获取单个字的宽度
        paint.setTextSize(sp2px(PINYIN_SIZE - 2));

        // The slot is the wider of a sample character and the sample pinyin at the author sizes.
        float signWidth = paint.measureText(commonPinYin);
        if (signWidth > textWidth) {
            textWidth = signWidth;
        }

        Log.i("xxx == " + textWidth, "xPos == 0");
        // With type 2 the margin is 0, so the first x is showWidth minus 20 px minus two slots. At
        // 1000 px with a 40 px slot that is 900, then 864, then 828.
        float xPos = getMargin() + TITLE_MARGIN + textWidth * 2;
        //开始绘制，先绘制中文获取宽度
        paint.reset();

        for (int i = text.length - 1; i >= 0; i--) {
            //一排为一个字
            paint.setTypeface(Typeface.DEFAULT);
            paint.setAntiAlias(true);
            paint.setColor(getTextColor(resultFlag[i]));

            paint.setTextSize(sp2px(TEXT_SIZE - 4));

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontHeight = fontMetrics.bottom - fontMetrics.top;

            float yPos = showHeight * 2 / 3 + fontHeight / 2 - fontMetrics.bottom;

            float xPos1 = showWidth - xPos;

            Log.i("author text == " + i, "xPos == " + xPos1);

            // Wraps cells 0 to authorPos-1 in brackets by editing the array. The contains checks
            // keep later redraws from adding the brackets again.
            if (authorPos > 0) {
                if (i == 0 && !text[i].contains("[")) {
                    text[i] = String.format("[%s", text[i]);
                }
                if (i == authorPos - 1 && !text[i].contains("]")) {
                    text[i] = String.format("%s]", text[i]);
                }
            }

            canvas.drawText(text[i], xPos1, yPos, paint);

            float textWidth1 = paint.measureText(text[i]);
            //画拼音
            paint.reset();
            paint.setTextSize(sp2px(PINYIN_SIZE - 4));
            float xPos2;
            float yPos2 = showHeight / 3;

            // Reads pinyins[i] with no offset, so the author pinyin array needs an entry for every
            // text cell.
            float pinyinWidth2 = paint.measureText(pinyins[i]);
            // Centres the pinyin over the width of the drawn string, including any added bracket,
            // by moving it left or right by half the width difference.
            if (pinyinWidth2 > textWidth1) {
                //需要向左偏移，直接以中心点作为xPos 减去半个pinyinwdth2差值
                xPos2 = xPos1 - (pinyinWidth2 - textWidth1) / 2;
            } else {
                xPos2 = xPos1 + (textWidth1 - pinyinWidth2) / 2;
            }

            canvas.drawText(pinyins[i], xPos2, yPos2, paint);

            Log.i("author pinyin == " + i, "xPos == " + xPos2);

            paint.reset();
            xPos = (float) (xPos + textWidth * 0.9);
        }
    }

    /**
     * Only titles get a side margin, of 20dp. Every other type draws edge to edge.
     */
    private int getMargin() {
        int margin = 0;
        switch (type) {
            case 0:
                margin = 0;
                break;
            case 1:
                margin = dip2px(TITLE_MARGIN);
                break;
            case 2:
                margin = 0;
                break;
            default:
                break;
        }
        return margin;
    }

    private int dip2px(float dpValue) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, so 10dp at a density of 2.75 gives 27.5 + 0.5, which
        // truncates to 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Convert Sp to pixel
     *
     * @param spValue
     * @return
     */
    private int sp2px(float spValue) {
        // Uses the scaled density, so the user's font size setting changes the result.
        final float fontScale = mContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
