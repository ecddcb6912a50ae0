package com.evredex.swappmarket.ui.gift;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.game.GiftFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My gifts, opened again after a claim elsewhere, lists the claimed gift and no error view under it. */
@RunWith(RobolectricTestRunner.class)
public class MyGiftsAgainTest {

    @Test
    public void myGiftsOpenedASecondTimeShowsItsListWithoutTheErrorView() throws Exception {
        GiftSteps.signIn("test", "123456");
        View first = myGifts();
        ((ViewPager) first.getRootView().findViewById(R.id.vp_type)).setCurrentItem(1);
        MarketHost.await("no gifts yet", () -> first.findViewById(R.id.no_gift_layout).getVisibility() == View.VISIBLE, 20);
        Activity detail = GiftSteps.openDetail(503);
        detail.findViewById(R.id.gift_get_btn).performClick();
        MarketHost.await("the code", () -> GiftSteps.shown(detail, R.id.llayout_card), 20);
        String code = GiftSteps.text(detail, R.id.tv_cdk);

        View page = myGifts();
        // still off screen, the page asks again as a code was copied: that answer comes first
        MarketHost.await("my gifts", () -> page.findViewById(R.id.error_view) != null
                || Screens.texts(page).stream().anyMatch(t -> t.contains(code)), 20);
        ((ViewPager) page.getRootView().findViewById(R.id.vp_type)).setCurrentItem(1);
        MarketHost.await("my gifts shown", () -> Screens.texts(page).stream().anyMatch(t -> t.contains(code)), 20);
        assertNull(page.findViewById(R.id.error_view));
    }

    /** The my-gifts page of a newly opened GiftActivity. */
    private static View myGifts() throws Exception {
        Activity gifts = Screens.start(new Intent(GiftSteps.app(), GiftActivity.class));
        return ((FragmentActivity) gifts).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GiftFragment2).findFirst().get().getView();
    }
}
