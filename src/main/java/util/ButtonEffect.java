/*
 * Makes a view blink by fading it from opaque to transparent and back without end, and stops the
 * blinking by clearing the view's animation; both calls ignore null.
 */
package util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

/**
 * 按键的闪烁动画
 */
public class ButtonEffect {
	
	/**
	 * 闪烁效果
	 */
	public static void startFlick(View view) {
		if (view == null) {
			return;
		}
		Animation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		alphaAnimation.setRepeatCount(Animation.INFINITE);
		// REVERSE with INFINITE repeats gives a 300 ms fade out and then a 300 ms fade in, a 600
		// ms blink cycle.
		alphaAnimation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alphaAnimation);
	}
	/**
	 * 停止闪烁
	 */
	public static void stopFlick(View view) {
		if (view == null) {
			return;
		}
		view.clearAnimation();
	}
}
