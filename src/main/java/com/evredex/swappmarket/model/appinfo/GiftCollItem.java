package com.evredex.swappmarket.model.appinfo;

/**
 * One gift of an app's gift set: counts and whether the user already received it.
 */
public class GiftCollItem {

    private int id;
    private String name;
    private String content;
    private int cntAvailable;
    private int cntTotal;
    private boolean isGet;

    public GiftCollItem(int id, String name, String content, int cntAvailable, int cntTotal, boolean isGet) {
        this.id = id;
        this.name = name;
        this.content = content;
        this.cntAvailable = cntAvailable;
        this.cntTotal = cntTotal;
        this.isGet = isGet;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public int getRemainCount() {
        return cntAvailable;
    }

    public int getTotalCount() {
        return cntTotal;
    }

    public boolean isReceived() {
        return isGet;
    }

    public void setCntAvailable(int cntAvailable) {
        this.cntAvailable = cntAvailable;
    }

    public void setIsGet(boolean isGet) {
        this.isGet = isGet;
    }
}
