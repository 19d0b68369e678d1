/*
 * Runs one daemon thread that polls a shared queue every 50 ms and dispatches each item by type.
 * After every poll, including an empty one, the thread scans a deadline list for replies that
 * never came. Send and receive items share one FIFO queue, so they are handled strictly in arrival
 * order on that thread. pendingList is guarded by its own monitor because release runs on another
 * thread. CommandHelper keeps the matching command entries, and both sides are cleared together on
 * failure, timeout and release.
 */
package com.jieli.bluetooth.tool;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.DataInfo;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.BasePacket;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothManager;
import com.jieli.bluetooth.utils.CommonUtil;
import com.jieli.bluetooth.utils.JL_Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One worker thread for the data of the connected device. Type 0 items are framed and written
 * through IBluetoothManager.sendDataToDevice; a command that wants a reply then waits, by opCode
 * and SN, until its response comes or its timeout ends (error 3/12292). Type 1 items go to
 * receiveDataFromDevice; the callbacks of the commands answered in them run afterwards, on the
 * main thread, so they see the caches that receiveDataFromDevice updated.
 */
public class DataHandler {
    /**
     * Used when a command's DataInfo gives a timeout of 0 or less.
     */
    public static final int DEFAULT_TIMEOUT_MS = 3000;
    public static volatile DataHandler instance;

    public final IBluetoothManager manager;
    /**
     * Both directions share this queue; DataInfo.getType() decides whether an item is sent or
     * received.
     */
    public final LinkedBlockingQueue<DataInfo> queue = new LinkedBlockingQueue<>();
    /**
     * Used by the worker and by release, so each access locks the list itself.
     */
    public final List<Pending> pendingList = new ArrayList<>();
    /**
     * Set false by release; the loop checks it again after each poll, so an item taken after
     * release is dropped.
     */
    public volatile boolean running = true;
    public final Thread worker;

    public static class Pending {
        public final DataInfo dataInfo;
        /**
         * Absolute time in System.currentTimeMillis milliseconds at which the wait ends.
         */
        public final long deadline;

        public Pending(DataInfo dataInfo, long deadline) {
            this.dataInfo = dataInfo;
            this.deadline = deadline;
        }
    }

    /**
     * The manager is used only when the first instance is created; later calls return the existing
     * handler whatever manager is passed.
     */
    public static DataHandler getInstance(IBluetoothManager manager) {
        if (instance == null) {
            synchronized (DataHandler.class) {
                if (instance == null) instance = new DataHandler(manager);
            }
        }
        return instance;
    }

    public DataHandler(IBluetoothManager manager) {
        this.manager = manager;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "DataHandler");
        // Daemon, so the worker does not keep the process alive.
        worker.setDaemon(true);
        worker.start();
    }

    public void addSendData(DataInfo dataInfo) {
        if (dataInfo != null) queue.offer(dataInfo);
    }

    /**
     * Identical to addSendData: the item's type, not the method called, picks the send or receive
     * path.
     */
    public void addRecvData(DataInfo dataInfo) {
        if (dataInfo != null) queue.offer(dataInfo);
    }

    /** Drops queued data, waiting commands and partial packets; a new handler starts next time. */
    public void release() {
        // Clears the singleton only if it still points to this handler, so releasing an old
        // handler leaves a newer one in place.
        synchronized (DataHandler.class) {
            if (instance == this) instance = null;
        }
        running = false;
        // Interrupting wakes the blocked poll, which ends the loop through InterruptedException.
        worker.interrupt();
        queue.clear();
        synchronized (pendingList) {
            // Waiting commands are dropped here without any callback or error.
            pendingList.clear();
        }
        CommandHelper.getInstance().clear();
        ParseHelper.packetFinder.clear();
    }

    public void loop() {
        while (running) {
            try {
                // The 50 ms timeout lets checkTimeout run even when no data arrives, so expired
                // deadlines are noticed about every 50 ms plus processing time.
                DataInfo dataInfo = queue.poll(50, TimeUnit.MILLISECONDS);
                if (!running) break;
                if (dataInfo != null) {
                    // Type 1 means received bytes; every other type is treated as data to send.
                    if (dataInfo.getType() == 1) {
                        receive(dataInfo);
                    } else {
                        send(dataInfo);
                    }
                }
                checkTimeout();
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                JL_Log.e("DataHandler", "loop error : " + e);
            }
        }
    }

    public void send(DataInfo dataInfo) {
        BasePacket packet = dataInfo.getBasePacket();
        if (packet == null) return;
        // Only packets of type 1 with the hasResponse flag set to 1 are tracked; any other packet
        // is written and forgotten.
        boolean waitReply = packet.getType() == 1 && packet.getHasResponse() == 1;
        if (waitReply) {
            // Example: a timeout of 0 gives a deadline of now + 3000 ms; a timeout of 500 gives
            // now + 500 ms.
            int timeout = dataInfo.getTimeoutMs() > 0 ? dataInfo.getTimeoutMs() : DEFAULT_TIMEOUT_MS;
            // Added before the write; the response can only be handled by a later queue item on
            // this same thread, which then finds the entry.
            synchronized (pendingList) {
                pendingList.add(new Pending(dataInfo, System.currentTimeMillis() + timeout));
            }
        }
        BluetoothDevice device = manager.getConnectedDevice();
        // Framed by ParseHelper.packSendBasePacket and written to whichever device is connected at
        // this moment.
        boolean ok = manager.sendDataToDevice(device, ParseHelper.packSendBasePacket(packet));
        if (!ok) {
            // Both the waiting entry and the CommandHelper entry are dropped, so no timeout error
            // follows the send error.
            if (waitReply) {
                synchronized (pendingList) {
                    removePending(packet.getOpCode(), packet.getOpCodeSn());
                }
                CommandHelper.getInstance().removeCommandBase(packet.getOpCode(), packet.getOpCodeSn());
            }
            fail(dataInfo, new BaseError(3, 12290, "send data failed."));
        }
    }

    public void receive(DataInfo dataInfo) {
        // Hands the bytes to the manager for parsing; the commands answered during that call are
        // collected right after.
        manager.receiveDataFromDevice(manager.getConnectedDevice(), dataInfo.getRecvData());
        for (final CommandBase command : CommandHelper.getInstance().takeAnswered()) {
            Pending pending;
            synchronized (pendingList) {
                pending = removePending(command.getId(), command.getOpCodeSn());
            }
            // Skips answered commands with no waiting entry, such as ones already timed out or not
            // sent through send, and commands without a callback.
            if (pending == null || pending.dataInfo.getCallback() == null) continue;
            final CommandCallback callback = pending.dataInfo.getCallback();
            CommonUtil.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onCommandResponse(command);
                }
            });
        }
    }

    /**
     * Callers must hold the pendingList lock; only the first entry matching both opCode and SN is
     * removed.
     */
    public Pending removePending(int opCode, int sn) {
        for (Iterator<Pending> it = pendingList.iterator(); it.hasNext(); ) {
            Pending pending = it.next();
            BasePacket packet = pending.dataInfo.getBasePacket();
            if (packet.getOpCode() == opCode && packet.getOpCodeSn() == sn) {
                it.remove();
                return pending;
            }
        }
        return null;
    }

    public void checkTimeout() {
        long now = System.currentTimeMillis();
        // Expired entries are collected under the lock and failed outside it, so fail and the
        // manager are never called while pendingList is held.
        List<Pending> expired = new ArrayList<>();
        synchronized (pendingList) {
            for (Iterator<Pending> it = pendingList.iterator(); it.hasNext(); ) {
                Pending pending = it.next();
                // A deadline exactly equal to now already counts as expired.
                if (pending.deadline <= now) {
                    it.remove();
                    expired.add(pending);
                }
            }
        }
        for (Pending pending : expired) {
            BasePacket packet = pending.dataInfo.getBasePacket();
            // Drops the CommandHelper entry too, so a late response for this command is ignored by
            // onResponse.
            CommandHelper.getInstance().removeCommandBase(packet.getOpCode(), packet.getOpCodeSn());
            fail(pending.dataInfo, new BaseError(3, 12292, "wait for response timeout."));
        }
    }

    public void fail(DataInfo dataInfo, final BaseError error) {
        // The error carries the packet's opCode so whoever receives it can tell which command
        // failed.
        error.setOpCode(dataInfo.getBasePacket().getOpCode());
        final CommandCallback callback = dataInfo.getCallback();
        if (callback == null) {
            // Without a callback, the manager is called directly on the calling thread, normally
            // the worker, not posted to the main thread.
            manager.errorEventCallback(error);
            return;
        }
        CommonUtil.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                callback.onErrCode(error);
            }
        });
    }
}
