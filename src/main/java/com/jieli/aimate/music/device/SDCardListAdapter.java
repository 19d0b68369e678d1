/*
 * Shows storage entries in a list, one item_sdcard_list row each, with an icon picked from the
 * entry's type and its name as the label.
 */
package com.jieli.aimate.music.device;

import com.jieli.aimate.R;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

public class SDCardListAdapter extends BaseRecyclerAdapter<SDCardBean, RecyclerViewHolder> {

    public SDCardListAdapter() {
        // The list starts empty, and rows appear only once data is set on the adapter.
        super(R.layout.item_sdcard_list, new ArrayList<>());
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, SDCardBean item) {
        // 类型 0 为SD卡，3 为LineIn，其余为USB
        viewHolder.setImageResource(R.id.iv_sdcard_list_icon, item.getType() == 0 ? R.mipmap.ic_defaut_sd : (item.getType() == 3 ? R.mipmap.ic_linein : R.mipmap.ic_default_usb));
        viewHolder.setText(R.id.tv_sdcard_list_name, item.getName());
    }
}
