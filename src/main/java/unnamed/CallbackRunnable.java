/*
 * Lets a TaskRunner's execute call be handed to anything that accepts a Runnable.
 */
package unnamed;

public class CallbackRunnable implements Runnable {
    public final TaskRunner target;

    public CallbackRunnable(TaskRunner target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.execute();
    }
}
