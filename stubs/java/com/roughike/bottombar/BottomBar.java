// Stand-in for the bottom-bar library (roughike BottomBar 2.x, in the modified form the app used, with a TabFilter):
// a row of tabs read from an xml resource (<tab id icon title/>), passed through the filter, one tab selected;
// selecting another tab tells the OnTabSelectListener.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import unnamed.OnTabSelectListener;
import unnamed.ScreenSize;
import unnamed.TabFilter;

public class BottomBar extends LinearLayout implements View.OnClickListener {
    private TabFilter tabFilter;
    private OnTabSelectListener onTabSelectListener;
    private int activeTabColor = 0xFF000000;
    private int currentTabPosition;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabFilter(TabFilter tabFilter) {
        this.tabFilter = tabFilter;
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabStates();
    }

    /** Fires at once for the current tab, as the library does, when there are tabs. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
        if (listener != null && getChildCount() > 0) {
            listener.onTabSelected(getChildAt(currentTabPosition).getId());
        }
    }

    public void setItems(int xmlRes) {
        List<ScreenSize> tabs = parseTabs(xmlRes);
        if (tabFilter != null) {
            tabs = tabFilter.filter(tabs);
        }
        removeAllViews();
        for (ScreenSize tab : tabs) {
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        currentTabPosition = Math.max(0, Math.min(currentTabPosition, tabs.size() - 1));
        updateTabStates();
    }

    public void setDefaultTabPosition(int position) {
        selectTabAtPosition(position);
    }

    private void selectTabAtPosition(int position) {
        if (position < 0 || position >= getChildCount()) {
            throw new IndexOutOfBoundsException("Can't select tab at position " + position
                    + ". This BottomBar has no items at that position.");
        }
        int old = currentTabPosition;
        currentTabPosition = position;
        updateTabStates();
        if (position != old && onTabSelectListener != null) {
            onTabSelectListener.onTabSelected(getChildAt(position).getId());
        }
    }

    public ScreenSize getTabWithId(int tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getId() == tabId) {
                return (ScreenSize) getChildAt(i);
            }
        }
        return null;
    }

    public int findPositionForTabWithId(int tabId) {
        return indexOfChild(getTabWithId(tabId));
    }

    public ScreenSize getTabAtPosition(int position) {
        return (ScreenSize) getChildAt(position);
    }

    @Override
    public void onClick(View v) {
        // Clicking the tab that is already selected does nothing here; the library passes that
        // click to an OnTabReselectListener, which this stub lacks.
        selectTabAtPosition(indexOfChild(v));
    }

    private void updateTabStates() {
        for (int i = 0; i < getChildCount(); i++) {
            ((ScreenSize) getChildAt(i)).setActive(i == currentTabPosition, activeTabColor);
        }
    }

    /**
     * Only the id, icon and title attributes of each tab are read; the library's parser also takes
     * per-tab colours and badge settings, which this stub drops.
     */
    private List<ScreenSize> parseTabs(int xmlRes) {
        List<ScreenSize> tabs = new ArrayList<>();
        XmlResourceParser parser = getContext().getResources().getXml(xmlRes);
        try {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) {
                    continue;
                }
                int id = View.NO_ID;
                int icon = 0;
                String title = null;
                for (int i = 0; i < parser.getAttributeCount(); i++) {
                    String name = parser.getAttributeName(i);
                    int ref = parser.getAttributeResourceValue(i, 0);
                    if ("id".equals(name)) {
                        id = ref;
                    } else if ("icon".equals(name)) {
                        icon = ref;
                    } else if ("title".equals(name)) {
                        title = ref != 0 ? getContext().getString(ref) : parser.getAttributeValue(i);
                    }
                }
                ScreenSize tab = new ScreenSize(getContext());
                tab.setup(id, icon, title);
                tabs.add(tab);
            }
        } catch (Exception e) {
            throw new RuntimeException("Bad tab xml " + xmlRes, e);
        } finally {
            parser.close();
        }
        return tabs;
    }
}
