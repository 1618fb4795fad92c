package renrenix.com.wishesanddesires.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Small view animations.
 */
public class AnimationDuhnn {

	public AnimationDuhnn() {
	}

	/**
	 * Pulses the view: it scales to scale (around its centre) and back over duration ms, again
	 * and again, starting after delay ms.
	 */
	public static void animate_size(View v, int duration, float scale, int delay) {
		// A null view is ignored rather than throwing.
		if (v == null) {
			return;
		}
		ScaleAnimation anim = new ScaleAnimation(1f, scale, 1f, scale,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		// REVERSE with INFINITE grows then shrinks in each cycle, so one pulse takes twice
		// duration. For example, 400 ms gives an 800 ms pulse, and it runs until the animation is
		// cleared.
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);
		v.startAnimation(anim);
	}
}
