package com.evredex.swappmarket.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Someone else takes the last code while the gift page is open: the claim gets the answer that none are left. */
@RunWith(RobolectricTestRunner.class)
public class GiftNoStockTest {

    @Test
    public void claimWithNoStockLeftShowsThatTheGiftIsGone() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        GiftSteps.install(1013); // 仙剑奇缘: gift 504 has a single code
        GiftSteps.signIn("test", "123456");
        Activity detail = GiftSteps.openDetail(504);
        assertEquals("领取", GiftSteps.text(detail, R.id.gift_get_btn));
        assertEquals("剩余100%", GiftSteps.text(detail, R.id.gift_remain));

        assertEquals(AppInfo.AppGiftBagGetRes.Code.OK, GiftSteps.claimElsewhere("xiaoming", 504).getCode());
        detail.findViewById(R.id.gift_get_btn).performClick();

        MarketHost.await("the answer", () -> "已领完".equals(GiftSteps.text(detail, R.id.gift_get_btn)), 20);
        assertEquals("剩余0%", GiftSteps.text(detail, R.id.gift_remain));
        assertEquals("礼包已领完", ShadowToast.getTextOfLatestToast());
        assertTrue(!GiftSteps.shown(detail, R.id.llayout_card));
    }
}
