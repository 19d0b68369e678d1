/*
 * Declares one method that builds an array of Animators for a given View.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;

public interface AnimatorFactory {
    Animator[] createAnimators(View v);
}
