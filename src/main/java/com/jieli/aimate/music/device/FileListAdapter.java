/*
 * Renders a folder's FileStruct entries with a file or folder icon and highlights the entry that
 * matches the stored device index and cluster. FileListFragment sets that pair through setSelected
 * after playing a file or on Bluetooth events, and reads it back when it needs to change only one
 * half.
 */
package com.jieli.aimate.music.device;

import android.graphics.Color;

import com.jieli.aimate.R;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.filebrowse.bean.FileStruct;

import java.util.ArrayList;

import unnamed.BaseRecyclerAdapter;
import unnamed.RecyclerViewHolder;
import unnamed.SkinResources;

public class FileListAdapter extends BaseRecyclerAdapter<FileStruct, RecyclerViewHolder> {

    private byte selectedDevIndex;
    private int selectedCluster;

    public FileListAdapter(){
        super(R.layout.item_file_list_item, new ArrayList<FileStruct>());
    }
    public byte getDevIndex(){
        return selectedDevIndex;
    }

    public int getSelectedCluster(){
        return selectedCluster;
    }

    public void setSelected(byte devIndex, int cluster){
        this.selectedDevIndex = devIndex;
        this.selectedCluster = cluster;
        notifyDataSetChanged();
    }

    private boolean isSelected(FileStruct fileStruct){
        if(fileStruct==null){
            return false;
        }
        boolean b = false;
        // A highlight also needs PlayControlImpl mode 1, so a mode change alone can hide or
        // restore it. FileListFragment redraws on every mode change for this reason.
        if(fileStruct.getCluster() == selectedCluster && fileStruct.getDevIndex() == selectedDevIndex && PlayControlImpl.getInstance().getMode()==1){
            b = true;
        }
        return b;
    }

    @Override
    public void convert(RecyclerViewHolder helper, FileStruct item) {
        if(helper==null||item==null) return;
        helper.setImageResource(R.id.iv_file_type, item.isFile() ? R.mipmap.ic_file : R.mipmap.ic_folder);
        boolean isSelected = isSelected(item);
        helper.getView(R.id.tv_file_name).setSelected(isSelected);
        // Selected rows take the skin's item_selected_color, and all other rows plain black.
        helper.setTextColor(R.id.tv_file_name, isSelected ? SkinResources.getColor(helper.itemView.getContext(), R.color.item_selected_color) : Color.BLACK);
        helper.setText(R.id.tv_file_name, item.getName());
    }

}
