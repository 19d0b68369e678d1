package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.PathData;

/**
 * Sends a path request to the device; true when it was handed to the link.
 */
public interface FileBrowseOperator {
    boolean sendPathDataCmd(PathData pathData);
}
