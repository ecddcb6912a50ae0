package com.evredex.swappmarket;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博回调
 */
public class WBShareActivity extends WBShareCallBackActivity {
    /**
     * Adds nothing beyond the inherited callback handling, but super.onDestroy must still run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
