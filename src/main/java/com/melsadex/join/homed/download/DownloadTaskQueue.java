package com.melsadex.join.homed.download;

import com.melsadex.join.homed.mobile.VodItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The programs queued for download, in the order they were added. Pausing marks an item so that
 * the download worker leaves it (or stops it at the next block); resuming queues it again.
 */
public class DownloadTaskQueue {
    private final List<VodItem> items = new CopyOnWriteArrayList<>();

    public List<VodItem> getItems() {
        return items;
    }

    public void add(VodItem item) {
        items.add(item);
    }

    /** The queued item of this program, or null. */
    public VodItem find(String programId) {
        for (VodItem item : items) {
            if (item.programId.equals(programId)) {
                return item;
            }
        }
        return null;
    }

    public void pause(VodItem item) {
        if (item.status == VodItem.STATUS_WAITING || item.status == VodItem.STATUS_DOWNLOADING) {
            item.status = VodItem.STATUS_PAUSED;
        }
    }

    public void resume(VodItem item) {
        if (item.status == VodItem.STATUS_PAUSED) {
            DownloadManager.getInstance().startDownload(item);
        }
    }
}
