// Stand-in for the skin library's observable (Android-skin-support's skin.support.observe.SkinObservable):
// keeps the observers and tells them of a skin change.
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class SkinEntity {
    private final List<SkinObserver> observers = new ArrayList<>();

    public synchronized void addObserver(SkinObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(SkinObserver observer) {
        observers.remove(observer);
    }

    public void notifyUpdateSkin(Object tag) {
        SkinObserver[] copy;
        synchronized (this) {
            copy = observers.toArray(new SkinObserver[0]);
        }
        for (SkinObserver observer : copy) {
            observer.updateSkin(this, tag);
        }
    }
}
