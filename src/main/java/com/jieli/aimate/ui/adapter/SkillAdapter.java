/*
 * Feeds ItemBean entries into an AdapterView using one of two layouts, chosen by the bean's type.
 * Type 1 gets the list layout with an icon, title, content and an extra text line. Any other value
 * gets the grid layout with an icon background and a title. Each layout has its own holder,
 * created on inflation and stored as the view's tag, so recycled views skip findViewById. The
 * constructor passes no data, so items arrive through ArrayAdapter's own add methods.
 */
package com.jieli.aimate.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bean.ItemBean;
import com.makeramen.roundedimageview.RoundedImageView;

import unnamed.SkinResources;

public class SkillAdapter extends ArrayAdapter<ItemBean> {

    /**
     * Index 0 is the grid layout and index 1 the list layout; getViewTypeCount reports the array's
     * length, 2.
     */
    public final int[] layoutIds = new int[]{
            R.layout.item_skill_grid,
            R.layout.item_skill_list
    };

    public SkillAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layouts and never uses
        // ArrayAdapter's default view.
        super(context, 0);
    }

    @Override
    public int getViewTypeCount() {
        return layoutIds.length;
    }

    @Override
    public int getItemViewType(int position) {
        ItemBean bean = getItem(position);
        return bean != null ? bean.getType() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ItemBean itemBean = getItem(position);
        // The framework hands back only a recycled view of the same type, so its tag can be cast
        // to the matching holder.
        if (viewType == 1) {
            SkillAdapter.ViewHolder1 holder1;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutIds[1], parent, false);
                holder1 = new ViewHolder1(convertView);
            } else {
                holder1 = (ViewHolder1) convertView.getTag();
            }
            if (itemBean != null) {
                holder1.title.setText(itemBean.getTitle());
                Drawable drawable = SkinResources.getDrawable(getContext(),itemBean.getResId());
                holder1.icon.setImageDrawable(drawable);

                String text = itemBean.getContent();
                holder1.content.setText(text);

                text = itemBean.getText();
                holder1.text.setText(text);
            }
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(layoutIds[0], parent, false);
                holder = new ViewHolder(convertView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (itemBean != null) {
                holder.title.setText(itemBean.getTitle());
                Drawable drawable = SkinResources.getDrawable(getContext(),itemBean.getResId());
                // The grid icon is set as a background, while the list icon uses setImageDrawable.
                holder.icon.setBackground(drawable);
            }
        }
        return convertView;
    }

    /**
     * Holds the grid layout's icon and title, and registers itself as the row's tag when created.
     */
    private class ViewHolder {
        private final RoundedImageView icon;
        private final TextView title;

        private ViewHolder(View itemView) {
            icon = (RoundedImageView) itemView.findViewById(R.id.skill_grid_icon);
            title = (TextView) itemView.findViewById(R.id.skill_grid_tv);
            itemView.setTag(this);
        }
    }

    /**
     * Holds the list layout's icon, title, content and extra text views, and registers itself as
     * the row's tag.
     */
    private class ViewHolder1 {
        private final ImageView icon;
        private final TextView title;
        private final TextView content;
        private final TextView text;

        private ViewHolder1(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.skill_list_icon);
            title = (TextView) itemView.findViewById(R.id.skill_list_title);
            content = (TextView) itemView.findViewById(R.id.skill_list_tv);
            text = (TextView)itemView.findViewById(R.id.skill_list_tv1);
            itemView.setTag(this);
        }
    }
}
