/*
 * Builds and configures a full-width result dialog whose main panel slides down from above the
 * screen with a bouncing motion. Callers set the background, the string list and the panel height
 * on a Builder, then call create with an optional hint. create inflates the layout, wires the
 * close button, starts the slide animation, sizes the window and returns the dialog without
 * showing it. A PassGamePlay built from the string list gets playRecord when the slide starts and
 * changePlayRecord when it ends.
 */
package com.valdaria.sinology.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valdaria.sinology.R;

import java.util.List;

import util.PassGamePlay;

public class PassGameDailog extends Dialog {

    private Context context;
    private PassGamePlay passGamePlay;

    protected PassGameDailog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public PassGameDailog(Context context) {
        super(context);
    }

    public PassGameDailog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Holds the settings for one dialog and keeps a reference to the last dialog that create
     * built.
     */
    public static class Builder{


         private Context context;
         LinearLayout mainLiner;
         FrameLayout frameLayout;
         /**
          * Drawable resource applied as the frame background; it has to be set before create,
          * because create reads it once.
          */
         private int bgId;
         List<String> recLists;
         /**
          * Pixel height that the window size is derived from in create; it stays 0 unless set.
          */
         int linerHeight;

         ImageView close;
         TextView passHint;

         /**
          * Stays null until create runs, so the Builder's dismiss needs create to have run first.
          */
         PassGameDailog dialog;

        public void setBgId(int bgId) {
            this.bgId = bgId;
        }

        public LinearLayout getMainLiner() {
            return mainLiner;
        }

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public void setRecLists(List<String> recLists) {
            this.recLists = recLists;
        }


        public void setLinerHeight(int linerHeight) {
            this.linerHeight = linerHeight;
        }

        /**
         * Closes the dialog from the latest create call.
         */
        public void dismiss(){
            dialog.dismiss();
        }


        /**
         * Reads the screen size first, because both the animation distance and the window size are
         * derived from it.
         */
        public  PassGameDailog create(String hint){
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int height= windowManager.getDefaultDisplay().getHeight();
            int width = windowManager.getDefaultDisplay().getWidth();

            // The theme passed here, together with the exit animation style set below, decides how
            // the window looks and leaves.
            dialog = new PassGameDailog(context,R.style.passGameDialog);

            View layout = LayoutInflater.from(context).inflate(R.layout.dg_pass_game_result,null);
            // Content fills the window; the window itself is sized further down.
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mainLiner = (LinearLayout) layout.findViewById(R.id.dgPGId);
            frameLayout = (FrameLayout) layout.findViewById(R.id.frameBg);

            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameLayout.setBackgroundResource(bgId);

            close = (ImageView) layout.findViewById(R.id.close_images);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            passHint = (TextView) layout.findViewById(R.id.pass_hint);
            // TextUtils.isEmpty covers both null and "", so in either case the hint view is
            // removed from layout rather than shown blank.
            if(!TextUtils.isEmpty(hint)){
                passHint.setText(hint);
                passHint.setVisibility(View.VISIBLE);
            }else{
                passHint.setVisibility(View.GONE);
            }


             PassGamePlay passGamePlay = new PassGamePlay(context,recLists);



            // Starts one full screen height above the resting place and ends at 0. With a 2000 px
            // screen the panel moves from -2000 to 0 over three seconds.
            ObjectAnimator  objectAnimator = ObjectAnimator.ofFloat(mainLiner,"translationY",0-height,0);
            objectAnimator.setDuration(3000);

           // Ties playback to the slide: playRecord runs when the slide begins and
           // changePlayRecord when it ends. Cancel and repeat are ignored.
           objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                    public void onAnimationStart(Animator animation) {
                      Log.i("onAnimationStart","*********");
                     passGamePlay.playRecord();

                    }

                @Override
                    public void onAnimationEnd(Animator animation) {
                              Log.i("onAnimationEnd","*********");
                           passGamePlay.changePlayRecord();
                    }

                @Override
                 public void onAnimationCancel(Animator animation) {

                    }

                @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                 });

            // With BounceInterpolator the panel overshoots and settles instead of stopping evenly.
            objectAnimator.setInterpolator(new BounceInterpolator());
            objectAnimator.start();
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            Window window = dialog.getWindow();
            // Applies the exit animation style to the window.
            window.setWindowAnimations(R.style.passGameDialogout);


            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = width;
            // Simplifies to linerHeight - (height - linerHeight) / 2. With height 2000 and
            // linerHeight 1500: 2000 - 500 - 250 = 1250 px.
            lp.height = height- (height-linerHeight) - (height-linerHeight)/2;
            window.setAttributes(lp);

            // A touch outside does not close the dialog; it closes only through the close button
            // or a dismiss call.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }



    }

}
