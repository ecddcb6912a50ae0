package com.evredex.swappmarket.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A gift set seen signed out asks for login; signed in, claiming a gift hands out a code of its
 * stock, copies it, lowers the stock and lists the gift under my gifts.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftClaimTest {

    @Test
    public void claimGivesACodeLowersTheStockAndListsItUnderMyGifts() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        GiftSteps.install(1011); // 水果消消乐: gift 501 新手礼包 with three codes

        ActivityController<GiftCollActivity> setScreen = Robolectric.buildActivity(GiftCollActivity.class,
                new Intent(GiftSteps.app(), GiftCollActivity.class).putExtra("appId", 1011)).setup();
        Activity set = setScreen.get();
        RecyclerView rows = (RecyclerView) set.findViewById(R.id.rv);
        MarketHost.await("the gift set", () -> rows.getChildCount() == 2, 20);
        assertEquals("登录后才能领取", GiftSteps.text(set, R.id.snackbar_tv));
        set.findViewById(R.id.snackbar_btn).performClick();
        Intent login = shadowOf(set).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        GiftSteps.signIn(Screens.start(login), "test", "123456");

        setScreen.pause().resume(); // back from the login page
        MarketHost.await("the claim button", () -> "领取".equals(button(rows.getChildAt(0)).getText().toString()), 20);
        button(rows.getChildAt(0)).performClick();
        MarketHost.await("the claim", () -> "已领取".equals(button(rows.getChildAt(0)).getText().toString()), 20);
        ClipboardManager clipboard = (ClipboardManager) set.getSystemService(Context.CLIPBOARD_SERVICE);
        String code = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals("FRUIT-A1B2", code);

        rows.getChildAt(0).findViewById(R.id.rlayout_coll).performClick();
        Intent detailIntent = shadowOf(set).getNextStartedActivity();
        assertEquals(GiftDeatilActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = Screens.start(detailIntent);
        MarketHost.await("the gift detail", () -> GiftSteps.shown(detail, R.id.gift_detail_scroll), 20);
        assertEquals(code, GiftSteps.text(detail, R.id.tv_cdk));
        assertEquals("剩余66%", GiftSteps.text(detail, R.id.gift_remain));
        assertEquals("2031年06月30日", GiftSteps.text(detail, R.id.gift_time));

        Activity gifts = Screens.start(new Intent(GiftSteps.app(), GiftActivity.class));
        ((ViewPager) gifts.findViewById(R.id.vp_type)).setCurrentItem(1);
        View page = gifts.findViewById(R.id.vp_type);
        MarketHost.await("my gifts", () -> Screens.texts(page).stream().anyMatch(t -> t.contains(code)), 20);
        assertTrue(Screens.texts(page).stream().anyMatch(t -> t.contains("新手礼包") && t.contains(code)));
    }

    private static TextView button(View row) {
        return (TextView) row.findViewById(R.id.gift_btn);
    }
}
