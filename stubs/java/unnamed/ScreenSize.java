// Stand-in for a tab of the bottom-bar library (roughike BottomBar's BottomBarTab): an icon over a title, carrying the
// id given in the tabs' xml; the selected tab shows the bar's active colour.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScreenSize extends LinearLayout {
    static final int INACTIVE_COLOR = Color.GRAY;

    private final ImageView iconView;
    private final TextView titleView;
    private String title;

    public ScreenSize(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(12);
        int iconSize = (int) (24 * context.getResources().getDisplayMetrics().density); // the bar's 24dp icons
        addView(iconView, new LayoutParams(iconSize, iconSize));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setup(int id, int iconResId, String title) {
        setId(id);
        this.title = title;
        titleView.setText(title);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        }
    }

    public void setActive(boolean active, int activeColor) {
        setSelected(active);
        int color = active ? activeColor : INACTIVE_COLOR;
        titleView.setTextColor(color);
        iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public String getTitle() {
        return title;
    }
}
