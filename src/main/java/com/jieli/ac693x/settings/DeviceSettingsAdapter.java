/*
 * Binds DeviceSettingsItem rows to one of three layouts chosen by each item's type: 0 for a title
 * and value row with optional margins, 1 for a title with an action key and action text, 2 for an
 * action or name and value row whose icon reflects a selected state. The constructor registers the
 * type-to-layout mapping, and convert fills the views of whichever layout the holder was created
 * from.
 */
package com.jieli.ac693x.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jieli.ac693x.settings.model.DeviceSettingsItem;
import com.jieli.aimate.R;

import java.util.List;

import unnamed.MultiItemRecyclerAdapter;
import unnamed.RecyclerViewHolder;

public class DeviceSettingsAdapter extends MultiItemRecyclerAdapter<DeviceSettingsItem, RecyclerViewHolder> {
    public DeviceSettingsAdapter(List<DeviceSettingsItem> items) {
        super(items);
        // These type numbers must match each item's itemType; other types have no layout
        // registered here.
        addItemType(0, R.layout.item_settings_one);
        addItemType(1, R.layout.item_settings_two);
        addItemType(2, R.layout.item_settings_three);
    }

    @Override
    public void convert(RecyclerViewHolder helper, DeviceSettingsItem item) {
        if (null == item) return;
        switch (helper.getItemViewType()) {
            case 0:
                // Margins apply only when exactly four values are given, in the left, top, right,
                // bottom order setMargins takes; otherwise the existing layout params are left as
                // they are.
                if (null != item.getMargins() && item.getMargins().length == 4) {
                    RelativeLayout layout = (RelativeLayout) helper.getView(R.id.item_settings_one_basics_layout);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(item.getMargins()[0], item.getMargins()[1], item.getMargins()[2], item.getMargins()[3]);
                    layout.setLayoutParams(params);
                }
                helper.setText(R.id.item_settings_one_title_tv, item.getName());
                helper.setText(R.id.item_settings_one_value_tv, item.getValue());
                ((ImageView) helper.getView(R.id.item_settings_one_icon)).setVisibility(item.isShowIcon() ? View.VISIBLE : View.GONE);
                break;
            case 1: {
                helper.setText(R.id.item_settings_two_title_tv, item.getName());
                DeviceSettingsItem.ActionItem actionItem = item.getAction();
                // With no action, the action and value texts are not set.
                if (null != actionItem) {
                    helper.setText(R.id.item_settings_two_action_tv, actionItem.getKeyName());
                    helper.setText(R.id.item_settings_two_value_tv, actionItem.getAction());
                }
                ((ImageView) helper.getView(R.id.item_settings_two_icon)).setVisibility(item.isShowIcon() ? View.VISIBLE : View.GONE);
                helper.getView(R.id.item_settings_two_divide).setVisibility(item.isHideLine() ? View.GONE : View.VISIBLE);
            }

            break;
            case 2: {
                DeviceSettingsItem.ActionItem ai = item.getAction();
                // An action takes over the title and value; without one the item name is shown and
                // the value text is set only when non-null.
                if(null != ai) {
                    helper.setText(R.id.item_settings_three_title_tv, ai.getKeyName());
                    helper.setText(R.id.item_settings_three_value_tv, ai.getAction());
                } else {
                    helper.setText(R.id.item_settings_three_title_tv, item.getName());
                    if (null != item.getValue()) {
                        helper.setText(R.id.item_settings_three_value_tv, item.getValue());
                    }
                }
                ImageView imageView = (ImageView) helper.getView(R.id.item_settings_three_icon);
                imageView.setVisibility(item.isShowIcon() ? View.VISIBLE : View.GONE);
                // The image is chosen only when the icon is visible: ic_choose for a selected row,
                // ic_back_mini otherwise.
                if(item.isShowIcon())
                    imageView.setImageResource(item.isSelected() ? R.mipmap.ic_choose : R.mipmap.ic_back_mini);
                helper.getView(R.id.item_settings_three_divide).setVisibility(item.isHideLine() ? View.GONE : View.VISIBLE);
            }

            break;
        }

    }
}
