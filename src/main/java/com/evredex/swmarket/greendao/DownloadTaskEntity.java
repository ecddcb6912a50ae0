package com.evredex.swmarket.greendao;

// KEEP INCLUDES - put your custom includes here
import com.evredex.swappmarket.download.DownloadThreadInfo;
// KEEP INCLUDES END

/**
 * Entity mapped to table "DOWNLOAD_TASK_ENTITY" (byte range of one download thread).
 */
public class DownloadTaskEntity {

    private Long id;
    private long start;
    private long end;
    private String url;
    private String key;

    public DownloadTaskEntity(Long id, long start, long end, String url, String key) {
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

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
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

    // KEEP METHODS - put your custom methods here
    public DownloadThreadInfo toModel() {
        DownloadThreadInfo threadInfo = new DownloadThreadInfo(start, end, url, key);
        threadInfo.setId(id);
        return threadInfo;
    }
    // KEEP METHODS END

}
