/*
 * Declares a single no-argument callback, onFinished, that returns nothing.
 */
package unnamed;

public interface AnimationCallback {
    void onFinished();
}
