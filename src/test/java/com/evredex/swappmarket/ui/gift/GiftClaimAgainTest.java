package com.evredex.swappmarket.ui.gift;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.utils.GiftGetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A second claim of a gift the user holds (as the app detail page's gift row sends it) hands back
 * the same code and takes nothing from the stock.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftClaimAgainTest {

    @Test
    public void secondClaimGivesTheSameCodeAgain() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        GiftSteps.install(1012); // 数独大师: gift 503 with two codes
        GiftSteps.signIn("test", "123456");
        Activity detail = GiftSteps.openDetail(503);
        detail.findViewById(R.id.gift_get_btn).performClick();
        MarketHost.await("the code", () -> GiftSteps.shown(detail, R.id.llayout_card), 20);
        String code = GiftSteps.text(detail, R.id.tv_cdk);
        assertEquals("SUDOKU-0001", code);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText("");

        GiftGetUtils.requestGiftById(detail, 503, "com.sample.game.sudoku");
        MarketHost.await("the second answer", () -> ShadowToast.getTextOfLatestToast() != null
                && clipboard.getText().length() > 0, 20);
        assertEquals(code, clipboard.getText().toString());
        assertEquals(code, GiftSteps.text(detail, R.id.tv_cdk));

        Activity again = GiftSteps.openDetail(503);
        assertEquals(code, GiftSteps.text(again, R.id.tv_cdk));
        assertEquals("剩余50%", GiftSteps.text(again, R.id.gift_remain));
    }
}
