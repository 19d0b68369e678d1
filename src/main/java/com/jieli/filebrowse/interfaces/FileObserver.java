package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.List;

/**
 * Hears the online storages and the pages of the folder being read.
 */
public interface FileObserver {
    void onSdCardStatusChange(List<SDCardBean> sdCardBeans);

    void onFileReceiver(List<FileStruct> data);

    void OnFlayCallback(boolean cancel);

    void onFileReadStart();

    void onFileReadStop(boolean isEnd);

    void onFileReadFailed(int reason);
}
