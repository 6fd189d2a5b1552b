/*
 * Plays a click effect on a view and then runs a callback. The view grows to twice its size while
 * it fades out. When that ends, its scale and alpha are reset to 1 and then ClickAnimation.onClick
 * is called with the same view.
 */
package cn.lorvaria.qqcarbox.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class ButtonClickAnimationUtil {
	
	public static void animateClickView(final View v,
			final ClickAnimation callback) {
		final float d = 2f;  // 放大倍数，放大并淡出后复原再回调

		ViewPropertyAnimator.animate(v).scaleX(d).scaleY(d).alpha(0)
				.setListener(new AnimatorListenerAdapter() {

					@Override
					public void onAnimationEnd(Animator animation) {
						ViewHelper.setScaleX(v, 1);
						ViewHelper.setScaleY(v, 1);
						ViewHelper.setAlpha(v, 1);
						// The callback may be null; the view is still reset so that it becomes
						// visible again.
						if (callback != null) {
							callback.onClick(v);
						}

						super.onAnimationEnd(animation);
					}

				});
	}

	public static interface ClickAnimation {
		public void onClick(View v);
	}

}
