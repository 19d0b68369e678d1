/*
 * Shows radio channels in a list, with each row displaying the channel's frequency. The row whose
 * channel index equals selectIndex is coloured as selected. setSelectedIndexc stores a new index
 * and redraws every row.
 */
package com.jieli.btmate.radio;

import android.content.Context;
import android.graphics.Color;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.bean.Channel;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;
import unnamed.SkinResources;

public class ChannelAdapter extends BaseRecyclerAdapter<Channel, RecyclerViewHolder> {


    /**
     * The starting value of -1 matches no row unless a channel reports index -1.
     */
    public long selectIndex = -1;

    public ChannelAdapter(Context mContext, List<Channel> channels) {
        super(R.layout.item_channel, channels);
        // convert needs this context to look up the skin colour.
        this.mContext = mContext;
        setNewData(channels);
    }

    public long getSelectIndex() {
        return selectIndex;
    }

    public void setSelectedIndexc(long index){
        this.selectIndex=index;
        // Redrawing every row also resets the previously selected row to black.
        notifyDataSetChanged();
    }
    @Override
    public void convert(final RecyclerViewHolder holder, Channel channel) {
        // A null holder or channel skips binding, so that row keeps whatever it showed before.
        if (holder == null || channel == null) {
            return;
        }


        holder.setText(R.id.tv_channel_value,channel.getFreq()+"");
        // The channel whose index was last passed to setSelectedIndexc shows in the selected colour.
        holder.setTextColor(R.id.tv_channel_value, channel.getIndex() == selectIndex ? SkinResources.getColor(mContext, R.color.item_selected_color) : Color.BLACK);

    }

}
