package com.jieli.filebrowse;

import android.content.Context;

import com.jieli.aimate.utils.ContextUtil;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileBrowseOperator;
import com.jieli.filebrowse.interfaces.FileObserver;
import com.jieli.filebrowse.interfaces.OnFileBrowseCallback;
import com.jieli.filebrowse.interfaces.lrc.LrcReadObserver;
import com.jieli.filebrowse.interfaces.lrc.LrcReadOperator;
import com.jieli.filebrowse.interfaces.lrc.OnLrcCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Browses the storages of the connected device folder by folder and page by page, plays a file on
 * the device and reads the playing song's lyrics into a file.
 * <p>
 * File data (one page): entries of {flags (bit 0 = file), devIndex, cluster (4 bytes, big-endian),
 * encoding (1 = GBK, else UTF-16LE), name length, name}. Lyric data: a last-packet flag (1 = last),
 * then the lyric bytes.
 */
public class FileBrowseManager implements OnFileBrowseCallback, OnLrcCallback {
    /** Entries asked for per page. */
    public static final int PAGE_SIZE = 10;

    private static volatile FileBrowseManager instance;

    private final List<FileObserver> fileObservers = new CopyOnWriteArrayList<>();
    private final List<LrcReadObserver> lrcReadObservers = new CopyOnWriteArrayList<>();
    private final Map<Integer, Folder> currentFolders = new HashMap<>();
    private List<SDCardBean> onlineDev = new ArrayList<>();
    private FileBrowseOperator fileBrowseOperator;
    private LrcReadOperator lrcReadOperator;
    private Folder readingFolder;
    /** The storage whose current folder is read next, once the page being read has ended. */
    private SDCardBean pendingLoad;
    private File lrcFile;
    private FileOutputStream lrcStream;

    public static FileBrowseManager getInstance() {
        if (instance == null) {
            synchronized (FileBrowseManager.class) {
                if (instance == null) {
                    instance = new FileBrowseManager();
                }
            }
        }
        return instance;
    }

    public void setFileBrowseOperator(FileBrowseOperator fileBrowseOperator) {
        this.fileBrowseOperator = fileBrowseOperator;
    }

    public void setLrcReadOperator(LrcReadOperator lrcReadOperator) {
        this.lrcReadOperator = lrcReadOperator;
    }

    public void addFileObserver(FileObserver observer) {
        if (observer != null && !fileObservers.contains(observer)) fileObservers.add(observer);
    }

    public void removeFileObserver(FileObserver observer) {
        fileObservers.remove(observer);
    }

    public void addLrcReadObserver(LrcReadObserver observer) {
        if (observer != null && !lrcReadObservers.contains(observer)) lrcReadObservers.add(observer);
    }

    public void removeLrcReadObserver(LrcReadObserver observer) {
        lrcReadObservers.remove(observer);
    }

    public List<SDCardBean> getOnlineDev() {
        return new ArrayList<>(onlineDev);
    }

    /**
     * The folder now shown for the storage; its root folder the first time.
     */
    public synchronized Folder getCurrentReadFile(SDCardBean sdCardBean) {
        Folder folder = currentFolders.get(sdCardBean.getDevHandler());
        if (folder == null) {
            folder = new Folder(null, null, sdCardBean.getName());
            currentFolders.put(sdCardBean.getDevHandler(), folder);
        }
        return folder;
    }

    /**
     * Asks the device for the next page of the current folder.
     *
     * @return 0 a page is still being read (this one is asked for when it has ended), 1 a page
     * was asked for, 3 the folder is read to its end, 2 the request could not be sent
     */
    public synchronized int loadMore(SDCardBean sdCardBean) {
        Folder folder = getCurrentReadFile(sdCardBean);
        if (folder.isLoadFinished(false)) return 3;
        if (readingFolder != null) {
            pendingLoad = sdCardBean;
            return 0;
        }
        PathData pathData = new PathData();
        pathData.setType((byte) 0);
        pathData.setDevHandler(sdCardBean.getDevHandler());
        pathData.setPath(folder.getPath());
        pathData.setStartIndex((short) (folder.getChildFileStructs().size() + 1));
        pathData.setReadNum((byte) PAGE_SIZE);
        if (fileBrowseOperator == null || !fileBrowseOperator.sendPathDataCmd(pathData)) return 2;
        readingFolder = folder;
        for (FileObserver observer : fileObservers) observer.onFileReadStart();
        return 1;
    }

    /**
     * Opens a folder of the current folder and asks for its first page.
     */
    public synchronized void appenBrowse(FileStruct fileStruct, SDCardBean sdCardBean) {
        if (fileStruct == null || fileStruct.isFile()) return;
        Folder current = getCurrentReadFile(sdCardBean);
        currentFolders.put(sdCardBean.getDevHandler(), new Folder(current, fileStruct, fileStruct.getName()));
        loadMore(sdCardBean);
    }

    /**
     * Goes up one folder and hands its entries read so far to the observers again.
     */
    public synchronized void backBrowse(SDCardBean sdCardBean) {
        Folder current = getCurrentReadFile(sdCardBean);
        Folder parent = current.getParent();
        if (parent == null) return;
        currentFolders.put(sdCardBean.getDevHandler(), parent);
        List<FileStruct> children = parent.getChildFileStructs();
        for (FileObserver observer : fileObservers) {
            observer.onFileReceiver(children);
            if (parent.isLoadFinished(false)) observer.onFileReadStop(true);
        }
    }

    /**
     * Tells the device to play a file of the current folder.
     */
    public synchronized void playFile(FileStruct fileStruct, SDCardBean sdCardBean) {
        if (fileStruct == null || fileBrowseOperator == null) return;
        List<Integer> path = getCurrentReadFile(sdCardBean).getPath();
        path.add(fileStruct.getCluster());
        PathData pathData = new PathData();
        pathData.setType((byte) 1);
        pathData.setDevHandler(sdCardBean.getDevHandler());
        pathData.setPath(path);
        fileBrowseOperator.sendPathDataCmd(pathData);
    }

    /**
     * Forgets every folder read so far, so each storage is read again from its root.
     */
    public synchronized void cleanCache() {
        currentFolders.clear();
        readingFolder = null;
        pendingLoad = null;
    }

    /**
     * Reads the lyrics of the song the device plays into "name.lrc" in the cache folder.
     */
    public synchronized void startLrcRead(FileStruct fileStruct) {
        closeLrcFile();
        Context context = ContextUtil.getContext();
        try {
            lrcFile = new File(context.getCacheDir(), fileStruct.getName() + ".lrc");
            lrcStream = new FileOutputStream(lrcFile);
        } catch (IOException e) {
            notifyLrcFailed(1);
            return;
        }
        for (LrcReadObserver observer : lrcReadObservers) observer.onLrcReadStart();
        if (lrcReadOperator == null || !lrcReadOperator.sendLrcReadCmd()) {
            notifyLrcFailed(2);
        }
    }

    @Override
    public synchronized void onFileDataReceive(byte[] data) {
        if (readingFolder == null || data == null) return;
        List<FileStruct> page = new ArrayList<>();
        int i = 0;
        try {
            while (i + 8 <= data.length) {
                FileStruct fileStruct = new FileStruct();
                fileStruct.setFile((data[i] & 0x1) == 1);
                fileStruct.setDevIndex(data[i + 1]);
                fileStruct.setCluster(((data[i + 2] & 0xff) << 24) | ((data[i + 3] & 0xff) << 16)
                        | ((data[i + 4] & 0xff) << 8) | (data[i + 5] & 0xff));
                boolean isGbk = data[i + 6] == 1;
                int nameLength = data[i + 7] & 0xff;
                i += 8;
                if (i + nameLength > data.length) break;
                fileStruct.setName(new String(data, i, nameLength, isGbk ? "gbk" : "utf-16le"));
                i += nameLength;
                page.add(fileStruct);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        readingFolder.addChildFileStructs(page);
        if (!currentFolders.containsValue(readingFolder)) return;
        for (FileObserver observer : fileObservers) observer.onFileReceiver(page);
    }

    @Override
    public void onSdCardChange(List<SDCardBean> list) {
        List<SDCardBean> online = list == null ? new ArrayList<SDCardBean>() : new ArrayList<>(list);
        synchronized (this) {
            onlineDev = online;
            List<Integer> handlers = new ArrayList<>();
            for (SDCardBean bean : online) handlers.add(bean.getDevHandler());
            currentFolders.keySet().retainAll(handlers);
        }
        for (FileObserver observer : fileObservers) observer.onSdCardStatusChange(new ArrayList<>(online));
    }

    @Override
    public void onFileReadStop(boolean isEnd) {
        Folder folder;
        synchronized (this) {
            folder = readingFolder;
            if (folder != null) folder.setLoadFinished(isEnd);
        }
        if (endRead(folder)) {
            for (FileObserver observer : fileObservers) observer.onFileReadStop(isEnd);
        }
        loadPending();
    }

    @Override
    public void OnFlayCallback(boolean cancel) {
        for (FileObserver observer : fileObservers) observer.OnFlayCallback(cancel);
    }

    @Override
    public void onFileReadFailed(byte reason) {
        Folder folder;
        synchronized (this) {
            folder = readingFolder;
        }
        if (endRead(folder)) {
            for (FileObserver observer : fileObservers) observer.onFileReadFailed(reason);
        }
        loadPending();
    }

    /**
     * Ends the read of the folder; true when it is still shown (a folder left meanwhile keeps
     * its entries quietly).
     */
    private synchronized boolean endRead(Folder folder) {
        readingFolder = null;
        return folder == null || currentFolders.containsValue(folder);
    }

    private void loadPending() {
        SDCardBean next;
        synchronized (this) {
            next = pendingLoad;
            pendingLoad = null;
        }
        if (next != null) loadMore(next);
    }

    @Override
    public void onBluetoothConnectionChange(int status) {
        if (status == 1) return;
        synchronized (this) {
            cleanCache();
        }
        onSdCardChange(null);
    }

    @Override
    public void onLrcDataReceive(byte[] data) {
        String path;
        synchronized (this) {
            if (lrcStream == null || data == null || data.length < 1) return;
            try {
                lrcStream.write(data, 1, data.length - 1);
            } catch (IOException e) {
                notifyLrcFailed(1);
                return;
            }
            if (data[0] != 1) return;
            path = lrcFile.getPath();
            closeLrcFile();
        }
        for (LrcReadObserver observer : lrcReadObservers) observer.onLrcReadStop(path);
    }

    @Override
    public void onLrcReadFailed(int status) {
        notifyLrcFailed(status);
    }

    private void notifyLrcFailed(int status) {
        synchronized (this) {
            closeLrcFile();
        }
        for (LrcReadObserver observer : lrcReadObservers) observer.onLrcReadFailed(status);
    }

    private void closeLrcFile() {
        if (lrcStream == null) return;
        try {
            lrcStream.close();
        } catch (IOException ignored) {
        }
        lrcStream = null;
    }
}
