/*
 * Shows EQ modes as grid rows and highlights the one whose mode equals selectMode.
 */
package com.jieli.aimate.eq;

import android.view.View;

import com.jieli.aimate.R;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;

public class EqModedapter extends BaseRecyclerAdapter<EqBean, RecyclerViewHolder> {

    /**
     * The start value, -1, matches none of modes 0 to 6.
     */
    public int selectMode = -1;

    public EqModedapter(List<EqBean> data) {
        super(R.layout.item_eq_mode, data);
    }

    public int getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
        // Redraws every row, since the old and new highlighted rows may sit anywhere.
        notifyDataSetChanged();
    }

    @Override
    public void convert(RecyclerViewHolder holder, EqBean item) {
        holder.getView(R.id.tv_eq_mode_name).setSelected(item.getMode() == selectMode);
        // A mode of -1 shows the add icon in place of the name.
        holder.getView(R.id.iv_eq_mode_add).setVisibility(item.getMode() == -1 ? View.VISIBLE : View.GONE);
        holder.getView(R.id.tv_eq_mode_name).setVisibility(item.getMode() == -1 ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_eq_mode_name, item.getName());
        holder.getView(R.id.view_eq_mode_tag).setSelected(item.getMode() == selectMode);
    }
}
