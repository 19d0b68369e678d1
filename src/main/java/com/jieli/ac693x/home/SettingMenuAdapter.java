/*
 * Binds each ItemBean to an item_adv_menu row, showing its image resource and title; rows with a
 * null holder or item are left as they are.
 */
package com.jieli.ac693x.home;

import com.jieli.aimate.R;
import com.jieli.aimate.bean.ItemBean;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

/**
 * @ClassName: SettingMenuAdapter
 * @Description: 设置菜单的的适配器
 */
public class SettingMenuAdapter extends BaseRecyclerAdapter<ItemBean, RecyclerViewHolder> {

    public SettingMenuAdapter(List<ItemBean> data) {
        // Every row uses the item_adv_menu layout, and the given list goes straight to the base
        // adapter.
        super(R.layout.item_adv_menu, data);
    }

    @Override
    public void convert(RecyclerViewHolder helper, ItemBean item) {
        if (helper != null && item != null){
            helper.setImageResource(R.id.item_adv_menu_img, item.getResId());
            helper.setText(R.id.item_adv_menu_tv, item.getTitle());
        }
    }
}
