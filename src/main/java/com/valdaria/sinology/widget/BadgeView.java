/*
 * A TextView badge that wraps its target view at construction and stays hidden until shown.
 * applyTo either reuses the target's existing BadgeFrame or puts a new BadgeFrame into the
 * target's slot in its parent, with the target filling it and the badge on top. setBadgePosition
 * and setBadgeMargin only store values; show turns them into FrameLayout params and makes the
 * badge visible, so they must be called before show to take effect. A target with no parent is
 * left unwrapped and the badge is attached nowhere.
 */
package com.valdaria.sinology.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small text badge laid over a target view. The target is wrapped in a FrameLayout that takes
 * its place (and layout params) in the parent; the badge sits in that frame, hidden until show().
 * A target already wrapped keeps its frame and the new badge replaces the old one.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Any value other than the four named corners and center is treated as top right by show.
     */
    private int badgePosition = POSITION_TOP_RIGHT;
    /**
     * Margins are in pixels, applied to both sides of their axis.
     */
    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        // A 4dp horizontal padding converted to pixels, e.g. density 2.0 gives 8 px.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setVisibility(View.GONE);
        applyTo(target);
    }

    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        if (parent instanceof BadgeFrame) {
            BadgeFrame frame = (BadgeFrame) parent;
            // Walking backwards keeps the remaining indexes valid while earlier badges are
            // removed, so a frame holds one badge at a time.
            for (int i = frame.getChildCount() - 1; i >= 0; i--) {
                if (frame.getChildAt(i) instanceof BadgeView) {
                    frame.removeViewAt(i);
                }
            }
            frame.addView(this);
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            // The target's params and index are read before removal so that the frame takes
            // exactly its place and size in the parent.
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            int index = group.indexOfChild(target);
            group.removeView(target);
            BadgeFrame frame = new BadgeFrame(getContext());
            if (lp != null) {
                group.addView(frame, index, lp);
            } else {
                group.addView(frame, index);
            }
            // The target fills the frame, and the badge added after it is drawn on top.
            frame.addView(target, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            frame.addView(this);
            group.invalidate();
        }
    }

    public void setBadgePosition(int position) {
        this.badgePosition = position;
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.badgeMarginH = horizontal;
        this.badgeMarginV = vertical;
    }

    /**
     * The params are rebuilt on each call, so a changed position or margin takes effect on the
     * next show.
     */
    public void show() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Example: setBadgeMargin(6, 3) gives 6 px left and right and 3 px top and bottom; only
        // the sides facing the gravity visibly move the badge.
        lp.setMargins(badgeMarginH, badgeMarginV, badgeMarginH, badgeMarginV);
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /** The frame that holds a target and its badge. */
    private static class BadgeFrame extends FrameLayout {
        BadgeFrame(Context context) {
            super(context);
        }
    }
}
