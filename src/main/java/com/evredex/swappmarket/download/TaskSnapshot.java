/*
 * Mutable holder for a size, a count and a state, handed to DownloadFacade.updateSnapshot as
 * thread configuration.
 */
package com.evredex.swappmarket.download;

public class TaskSnapshot {

    public int count;
    public int size;
    public int state;

    /**
     * The arguments come in the order size, count, state, which differs from the order of the
     * fields.
     */
    public TaskSnapshot(int size, int count, int state) {
        this.count = count;
        this.size = size;
        this.state = state;
    }

    public int getCount() {
        return count;
    }

    public int getSize() {
        return size;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
