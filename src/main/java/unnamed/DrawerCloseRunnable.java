/*
 * Lets the listener's b() be invoked through any API that takes a Runnable, such as a posted or
 * scheduled task.
 */
package unnamed;

import android.support.v4.widget.DrawerLayout;

public class DrawerCloseRunnable implements Runnable {
    public final DrawerLayout.f listener;

    public DrawerCloseRunnable(DrawerLayout.f listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.b();
    }
}
