// Stand-in for the skin library's manager (Android-skin-support's skin.support.SkinCompatManager), build-in strategy
// only: a skin is a name; the resources of skin "blue" are the app's own resources named "<name>_blue"
// (see SkinResources). Loading a skin or restoring the default one tells the observers.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ThemeManager extends SkinEntity {
    /** The build-in strategy: the skin's resources are in the app, named "<name>_<skin>". */
    public static final int SKIN_LOADER_STRATEGY_BUILD_IN = 1;

    private static volatile ThemeManager instance;

    private final List<Object> plugins = new ArrayList<>();
    private boolean debug;
    private volatile String currentTheme = "";

    private ThemeManager() {
    }

    public static ThemeManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ThemeManager.class) {
                if (instance == null) {
                    instance = new ThemeManager();
                }
            }
        }
        return instance;
    }

    public static ThemeManager getInstance() {
        return instance;
    }

    /** Adds a view-inflater plugin (the library's addInflater). */
    public ThemeManager register(Object plugin) {
        plugins.add(plugin);
        return this;
    }

    public ThemeManager setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    /** Starts with the given skin. */
    public void init(String skinName, int strategy) {
        loadSkin(skinName, strategy);
    }

    public void loadSkin(String skinName, int strategy) {
        if (strategy != SKIN_LOADER_STRATEGY_BUILD_IN) {
            return;
        }
        currentTheme = skinName == null ? "" : skinName;
        notifyUpdateSkin(null);
    }

    public void restoreDefaultTheme() {
        currentTheme = "";
        notifyUpdateSkin(null);
    }

    /** The loaded skin's name; "" for the default skin. */
    public String getCurrentTheme() {
        return currentTheme;
    }
}
