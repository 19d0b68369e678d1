// Stand-in for the skin library's resource lookup (Android-skin-support's skin.support.content.res.SkinCompatResources):
// with skin "blue" loaded, a colour or drawable comes from the resource "<name>_blue" of the same type when it exists,
// else from the resource itself.
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public final class SkinResources {
    private SkinResources() {
    }

    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, skinned(context, resId));
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, skinned(context, resId));
    }

    private static int skinned(Context context, int resId) {
        ThemeManager manager = ThemeManager.getInstance();
        String skin = manager == null ? "" : manager.getCurrentTheme();
        if (skin.isEmpty()) {
            return resId;
        }
        Resources res = context.getResources();
        try {
            int id = res.getIdentifier(res.getResourceEntryName(resId) + "_" + skin,
                    res.getResourceTypeName(resId), res.getResourcePackageName(resId));
            return id != 0 ? id : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }
}
