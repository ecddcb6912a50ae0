/*
 * Declares a download queue that accepts records, tests membership, exposes the next entry and can
 * be emptied.
 */
package com.evredex.swappmarket.installed.api;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

public interface DownloadQueueDao {
    void insert(DownloadAppInfo app);

    boolean contains(DownloadAppInfo app);

    DownloadAppInfo peekNext();

    void clearQueue();
}
