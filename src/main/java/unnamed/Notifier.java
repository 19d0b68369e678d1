/*
 * Declares a single no-argument method, notifyChanged, that returns nothing.
 */
package unnamed;

public interface Notifier {
    void notifyChanged();
}
