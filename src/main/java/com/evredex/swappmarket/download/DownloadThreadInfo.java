/*
 * Holds one range of a multi-thread download: inclusive byte offsets, the source URL and the key
 * under which ranges are grouped, plus the stop flag and retry count the worker and coordinator
 * use.
 */
package com.evredex.swappmarket.download;

import java.io.Serializable;

public class DownloadThreadInfo implements Serializable {
    public String url;
    public String key;
    /**
     * Boxed so it can be null; the four-argument constructor leaves it unset.
     */
    public Long id;
    /**
     * Next byte to fetch; DownloadThread raises it as data is written, so it passes end once the
     * range is complete.
     */
    public long start;
    public long end;
    /**
     * Polled by DownloadThread before each read to halt this range.
     */
    public boolean stopped;
    public int retryCount;

    public DownloadThreadInfo(long start, long end, String url, String key) {
        this.start = start;
        this.end = end;
        this.url = url;
        this.key = key;
    }

    public DownloadThreadInfo(long id, long start, long end, String url, String key) {
        this.id = id;
        this.start = start;
        this.end = end;
        this.url = url;
        this.key = key;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[DownloadThreadInfo]: ").append("id=").append(id)
                .append(",url=").append(url).append(",key=").append(key).append(",start=").append(start).append(",end=").append(end);
        return sb.toString();
    }
}
