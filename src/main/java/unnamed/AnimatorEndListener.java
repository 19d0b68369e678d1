/*
 * Turns an animator's end event into one callback and then detaches itself from that animator, so
 * it fires once for each time it is attached.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimatorEndListener extends AnimatorListenerAdapter {

    public final AnimationCallback callback;

    public AnimatorEndListener(AnimationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        callback.onFinished();
        animation.removeListener(this);
    }
}
