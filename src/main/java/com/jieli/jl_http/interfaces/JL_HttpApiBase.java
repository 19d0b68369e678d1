/*
 * Declares asynchronous calls to the firmware server: fetching OTA file information, listing
 * product design resources and downloading a file to a local path, with results going to
 * listeners.
 */
package com.jieli.jl_http.interfaces;

import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.bean.ProductDesignMessage;

import java.util.List;

/**
 * Firmware, product design and download calls of the maker's server.
 */
public abstract class JL_HttpApiBase {
    public abstract void requestOTAFile(String uuid, String status, String version, IActionListener<OtaMessage> listener);

    public abstract void requestProductDesign(int projectId, int chipType, IActionListener<List<ProductDesignMessage>> listener);

    /**
     * Reports progress through IDownloadListener rather than IActionListener.
     */
    public abstract void downloadFile(String fileUrl, String filePath, IDownloadListener listener);
}
