/*
 * Helpers that load an XML view animation by resource id and start it on a given view. The
 * overloads differ only in whether they set fill-after and the repeat count.
 */
package cn.lorvaria.qqcarbox.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class AnimationUtil {
	/**
	 * 
	 * @param v
	 *            将要动画的view
	 * @param repatetime
	 *            重复次数
	 * @param isfillafter
	 *            是否保持动画结束后的状态
	 * @param c
	 *            方便加载动画
	 * @param animationforview
	 *            xml文件
	 */
	public static void loadanim(View v, int repatetime, boolean isfillafter,
			Context c, int animationforview) {
		Animation animation = AnimationUtils.loadAnimation(c,
				animationforview);
		animation.setFillAfter(isfillafter);
		// The repeat count is the number of runs after the first, so a value of 2 plays the
		// animation three times.
		animation.setRepeatCount(repatetime);
		v.startAnimation(animation);
	}

	public static void loadanim(View v, boolean isfillafter,
			Context c, int animationforview) {
		Animation animation = AnimationUtils.loadAnimation(c,
				animationforview);
		animation.setFillAfter(isfillafter);
		v.startAnimation(animation);
	}

	public static void loadanim(View v, Context c, int animationforview) {
		Animation animation = AnimationUtils.loadAnimation(c,
				animationforview);
		// This overload always keeps the end state. loadanim2 leaves fill-after at the XML
		// setting, so the view snaps back unless the XML asks otherwise.
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	public static void loadanim2(View v, Context c, int animationforview) {
		Animation animation = AnimationUtils.loadAnimation(c,
				animationforview);
		v.startAnimation(animation);
	}
}
