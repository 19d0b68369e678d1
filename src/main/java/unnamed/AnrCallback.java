/*
 * Declares a single callback, onAnr, that takes one String argument.
 */
package unnamed;

public interface AnrCallback {
    void onAnr(String file);
}
