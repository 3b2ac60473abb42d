/*
 * Draws a path of 24 task icons over a tall view, marking tasks before the current one as done,
 * later ones as pending and the last one with its own bitmap, while an animated GIF plays over the
 * current task. Positions are written in a 1080 by 3000 design space, flipped vertically in
 * initView and scaled once to the real view size in onSizeChanged. onSizeChanged also decodes the
 * bitmaps and starts a thread that invalidates the GIF area every frame until setDestory is
 * called. getTask maps a touch point to a reachable task index, and setCurrent moves the GIF to
 * another task.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.valdaria.sinology.R;

import pl.droidsonroids.gif.GifDrawable;

import util.LogUtils;

public class TaskView extends View {

    private static final String TAG=TaskView.class.getSimpleName();

    private DisplayMetrics dm = null;
    private Resources res=null;
    private TaskListener taskListener = null;
    private Context mContext = null;

    /**
     * rect holds each task's hit and draw area in view pixels; pt holds its top-left point, first
     * in design units and later in view pixels.
     */
    private Rect [] rect=null;
    private Point [] pt=null;

    private final static int taskCount = 24;
    /**
     * Index of the current task, 0 to 23; tasks with a lower index count as done, and getTask
     * accepts only indexes up to this one.
     */
    int current = 7;
    GifDrawable gifFromResource ;
    /**
     * Milliseconds between GIF frames: the GIF's total duration divided by its frame count. The
     * redraw thread sleeps this long each round.
     */
    int sleepTime ;

    int imageOffset = 0;
    Rect curRect = new Rect();
    /**
     * volatile so the redraw thread sees the flag set from the main thread and leaves its loop
     * after its current sleep.
     */
    volatile boolean destory = false;

    private Paint mPaint;
    Bitmap taskYes;
    Bitmap taskNo;
    Bitmap taskEnd;

    /**
     * Created on the thread that builds the view, so invalidate runs there; it repaints only
     * curRect, the GIF area, not the whole view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            invalidate(curRect);
        }
    };
    Thread thread;
    /**
     * Limits onSizeChanged's setup to its first call, so later size changes neither rescale the
     * points again nor start another thread.
     */
    private boolean isMeasure =true;

    private int taskImgwidth = 150;
    private int taskImgheight= 150;
    private int imgOffsetx = 45;
    private int imgOffsety=48;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
        try {
            gifFromResource = new GifDrawable(getResources(), R.drawable.hehua);
            // On any failure the stack trace is printed, and gifFromResource and sleepTime keep
            // their defaults.
            sleepTime =  gifFromResource.getDuration() / gifFromResource.getNumberOfFrames();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private Bitmap cropDrawable() {
        Bitmap source = BitmapFactory.decodeResource(res, R.drawable.task_btn_cur);
        return Bitmap.createBitmap(source, 0, 0, taskNo.getWidth(), taskNo.getHeight());
    }

    private void initView(){
        this.res=mContext.getResources();
        this.dm= new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // These display metrics supply the density that dip2px uses.
        wm.getDefaultDisplay().getMetrics(dm);
        rect = new Rect[taskCount];
        pt= new Point[taskCount];

        for (int intCount = 0; intCount < taskCount; intCount ++){
            pt[intCount] = new Point();
            rect[intCount] = new Rect();
        }
        pt[0].x = 791;     pt[0].y = 250;
        pt[1].x = 920;     pt[1].y = 457;
        pt[2].x = 738;     pt[2].y = 830;
        pt[3].x = 480;     pt[3].y = 549;
        pt[4].x = 520;     pt[4].y = 327;
        pt[5].x = 110;     pt[5].y = 422;
        pt[6].x = 120;     pt[6].y = 602;
        pt[7].x = 240;     pt[7].y = 829;
        pt[8].x = 220;     pt[8].y = 1133;
        pt[9].x = 717;     pt[9].y = 1137;
        pt[10].x = 899;    pt[10].y = 1254;
        pt[11].x = 900;    pt[11].y = 1396;
        pt[12].x = 602;    pt[12].y = 1650;
        pt[13].x = 825;    pt[13].y = 1903;
        pt[14].x = 810;    pt[14].y = 2125;
        pt[15].x = 525;    pt[15].y = 1863;
        pt[16].x = 300;    pt[16].y = 1815;
        pt[17].x = 95;     pt[17].y = 1990;
        pt[18].x = 244;    pt[18].y = 2200;
        pt[19].x = 508;    pt[19].y = 2241;
        pt[20].x = 434;    pt[20].y = 2530;
        pt[21].x = 206;    pt[21].y = 2498;
        pt[22].x = 144;    pt[22].y = 2800;
        pt[23].x = 773;    pt[23].y = 2515;


        // flip the design coordinates vertically within the 3000-unit layout height
        for(int i=0;i<taskCount;i++){
            pt[i].x = pt[i].x ;
            pt[i].y = 3000 - pt[i].y;
        }
    }

    /**
     * Places a 62dp square for the GIF, centred on the current task's top-left corner shifted by
     * imgOffsetx and imgOffsety. Example: at density 2.0 the square is 124 px, so left is
     * rect[current].left - 62 + imgOffsetx.
     */
    private void setCurRect() {
        int width = dip2px(62);
        int height  = dip2px(62);
        int offsetW = width / 2;
        int offsetH = height / 2;

        curRect.left = rect[current].left - offsetW + imgOffsetx;
        curRect.top = rect[current].top - offsetH + imgOffsety;
        curRect.right = curRect.left + width;
        curRect.bottom = curRect.top + height;
        gifFromResource.setBounds(curRect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if(isMeasure ){
            int width =  getWidth();
            int height = getHeight();
            // scale from the 1080x3000 design layout to the actual view size
            taskImgwidth=taskImgwidth*width/1080;
            taskImgheight=taskImgheight*height/height;

            imgOffsetx = imgOffsetx*width/1080;
            imgOffsety = imgOffsety*height/3000;

            for(Point p: pt){
                // Multiplying before dividing keeps integer precision: design x 791 in a 540 px
                // wide view gives 791*540/1080 = 395, and flipped y 2750 in a 1500 px tall view
                // gives 2750*1500/3000 = 1375.
                p.x = p.x * width/1080;
                p.y = p.y * height/3000;
            }

            

            for(int i=0;i<taskCount;i++){
                rect[i].left = pt[i].x;
                rect[i].top = pt[i].y;
                rect[i].right = rect[i].left + taskImgwidth;
                // These sizes last only until onDraw resets right and bottom to the bitmap size.
                rect[i].bottom = rect[i].top + taskImgheight*2;
            }
            taskYes = BitmapFactory.decodeResource(getResources(), R.drawable.task_btn_yes);
            taskNo = BitmapFactory.decodeResource(getResources(), R.drawable.task_btn_no);
            taskEnd = BitmapFactory.decodeResource(getResources(), R.drawable.task_btn_no);

            mPaint = new Paint (Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(Color.BLUE);
            mPaint.setStrokeWidth(dip2px(2.5f));
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);

            isMeasure = false;

            // redraws the animated gif area once per frame until destroyed
            thread = new Thread() {
                @Override
                public void run() {
                    while (!destory) {
                        try {
                            sleep(sleepTime, 0);
                            Message obt = new Message();
                            handler.sendMessage(obt);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            thread.start();

            // Needs the scaled rect values, so it runs after the loop above.
            setCurRect();
        }


    }

    /**
     * Returns the first task, by index, whose rect holds the point. It returns -1 if no rect holds
     * it, or if that task lies past current, so a touch on an unreached task is refused even when
     * a later rect also holds the point.
     */
    public int getTask(float x,float y){
        LogUtils.d(TAG, "x=%f,y=%f",x,y);
        for (int i = 0;i < taskCount;i++){
            if(rect[i].contains((int)x,(int)y)){
                LogUtils.d(TAG, "rect position=%d current=%d", i, current);
                if (i <=current){
                    LogUtils.d(TAG, "rect=%s",rect[i].toString());
                    return i;
                }else {
                    return -1;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect srcRect = canvas.getClipBounds();
        Paint paint = new Paint();

        paint.setColor(Color.BLUE);
        for (int i = 0; i< taskCount; i++){
            // Only tasks that overlap the clip area are drawn; the check leaves rect[i] as it is.
            // The next two lines set right and bottom to the bitmap size, so after its first draw
            // a task's tap area is its icon.
            if(Rect.intersects(rect[i], srcRect)) {
            float x = rect[i].left - imageOffset;
            float y = rect[i].top - imageOffset;
            rect[i].right = rect[i].left + taskYes.getWidth();
            rect[i].bottom = rect[i].top + taskYes.getHeight();
            // Example with current 7: tasks 0 to 6 draw taskYes, task 7 draws no bitmap because
            // the GIF covers it, 8 to 22 draw taskNo and 23 draws taskEnd. If current is 23, task
            // 23 still draws taskEnd.
            if (i < current) {
                canvas.drawBitmap(taskYes, x, y, mPaint);
            }else if (i == (taskCount - 1)) {
                canvas.drawBitmap(taskEnd, x, y, mPaint);
            }else if(i != current ) {
                canvas.drawBitmap(taskNo, x, y, mPaint);
            }
        }
        }
        // Drawn last so the GIF sits above the task icons, at the bounds set by setCurRect.
        gifFromResource.draw(canvas);
    }

    /**
     * No range check is made: curPosition must be 0 to 23 because it indexes rect. The whole view
     * is invalidated because the done and pending icons change along with the GIF's place.
     */
    public void setCurrent(int curPosition) {
        current = curPosition;
        setCurRect();
        invalidate();
    }

    /**
     * Gives the same x that onDraw uses for the icon at position, so a caller can line other
     * content up with it.
     */
    public float getCurrentX(int position) {
        return rect[position].left - imageOffset;
    }

    public float getCurrentY(int position) {
        return rect[position].top - imageOffset;
    }


    public void setDestory() {
        destory = true;
    }
    public int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 2.5dp at density 3.0 gives
        // (int)8.0 = 8, and 62dp at density 1.5 gives (int)93.5 = 93.
        return (int) (dpValue * dm.density + 0.5f);
    }

    public void setTaskListener(TaskListener listener){
        this.taskListener = listener;
    }

    public interface TaskListener {
        public void doTask(int seqno);
    }
}
