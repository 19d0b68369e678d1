/*
 * Binds AboutItem rows into the item_about layout. Each row shows its name and value, and its icon
 * view is visible only when the item's showIcon flag is set and hidden otherwise. AboutItem is a
 * plain holder whose fields start as null, null and false until set.
 */
package com.jieli.aimate.about;

import android.view.View;
import android.widget.ImageView;

import com.jieli.aimate.R;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

public class AboutAdapter extends BaseRecyclerAdapter<AboutAdapter.AboutItem, RecyclerViewHolder> {
    public AboutAdapter(List<AboutItem> data) {
        super(R.layout.item_about, data);
    }

    @Override
    public void convert(RecyclerViewHolder rvh, AboutItem item) {
        // A null holder or item leaves the row's views as they were.
        if (rvh == null || item == null) {
            return;
        }
        rvh.setText(R.id.item_about_name, item.getItemName());
        rvh.setText(R.id.item_about_content, item.getValue());
        // The icon view lookup may yield null, so each visibility change below is guarded.
        ImageView check_update = (ImageView) rvh.getView(R.id.item_about_icon);
        if (item.isShowIcon()) {
            if (check_update != null) {
                check_update.setVisibility(View.VISIBLE);
            }
        } else {
            if (check_update != null) {
                check_update.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One row's display data. In AboutActivity the showIcon flag also decides whether a tap on the
     * row does anything.
     */
    public static class AboutItem {
        private String itemName;
        private String value;
        private boolean showIcon;

        public String getItemName() {
            return itemName;
        }

        public String getValue() {
            return value;
        }

        public boolean isShowIcon() {
            return showIcon;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setShowIcon(boolean showIcon) {
            this.showIcon = showIcon;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "AboutItem{" +
                    "itemName='" + itemName + '\'' +
                    ", value='" + value + '\'' +
                    ", isShowIcon=" + showIcon +
                    '}';
        }
    }
}
