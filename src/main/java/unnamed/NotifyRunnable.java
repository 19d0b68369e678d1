/*
 * Lets a Notifier's notifyChanged call be handed to anything that accepts a Runnable.
 */
package unnamed;

public class NotifyRunnable implements Runnable {
    public final Notifier target;

    public NotifyRunnable(Notifier target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.notifyChanged();
    }
}
