/*
 * Bus event holding one download state code, posted by EventPoster.postDownloadState.
 */
package com.evredex.swappmarket.event;

public class DownloadState {

    public final static int STATE_ACTIVE = 1;// 正在下载
    public final static int STATE_PAUSED = 2;// 暂停
    public final static int STATE_FINISHED = 3;// 下载完成
    public final static int STATE_FAILED = 4;// 下载失败
    int state;

    /**
     * Exactly one argument sets state; zero or several arguments fall back to STATE_ACTIVE, so new
     * DownloadState(3, 4) reports active.
     */
    public DownloadState(int... state) {
        if (state.length == 1) {
            this.state = state[0];
        } else {
            this.state = STATE_ACTIVE;
        }
    }

    public boolean isActive() {
        return state == STATE_ACTIVE;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }

    public boolean isFailed() {
        return state == STATE_FAILED;
    }

}
