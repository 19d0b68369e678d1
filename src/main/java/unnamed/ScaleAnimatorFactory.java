/*
 * Creates a pair of animators that scale a view's X and Y from startScale to 1; the no-argument
 * constructor starts at 0.5.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class ScaleAnimatorFactory implements AnimatorFactory {

    /**
     * Values below 1 make the view grow into place, and values above 1 make it shrink down to
     * normal size.
     */
    public final float startScale;

    public ScaleAnimatorFactory() {
        this(0.5f);
    }

    public ScaleAnimatorFactory(float startScale) {
        this.startScale = startScale;
    }

    @Override
    public Animator[] createAnimators(View v) {
        return new ObjectAnimator[] {
                ObjectAnimator.ofFloat(v, "scaleX", startScale, 1f),
                ObjectAnimator.ofFloat(v, "scaleY", startScale, 1f)
        };
    }
}
