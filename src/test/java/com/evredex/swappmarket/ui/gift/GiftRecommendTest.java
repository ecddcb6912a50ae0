package com.evredex.swappmarket.ui.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.GiftActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's gift entry opens the gift centre, whose recommended list starts with the installed apps' gifts. */
@RunWith(RobolectricTestRunner.class)
public class GiftRecommendTest {

    @Test
    public void recommendedListShowsTheGiftsOfInstalledApps() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        GiftSteps.install(1011); // 水果消消乐: two gifts, five codes
        GiftSteps.install(1013); // 仙剑奇缘: two gifts, one code
        GiftSteps.install(1015); // 象棋对弈: no gifts

        Activity home = Screens.launchToHome();
        MarketHost.await("the home entries", () -> home.findViewById(R.id.llayout_gift) != null
                && home.findViewById(R.id.llayout_gift).isShown(), 30);
        home.findViewById(R.id.llayout_gift).performClick();
        Activity gifts = Screens.start(shadowOf(home).getNextStartedActivity());
        assertTrue(gifts instanceof GiftActivity);

        View page = gifts.findViewById(R.id.vp_type);
        MarketHost.await("the recommended gifts", () -> Screens.texts(page).stream().anyMatch(t -> t.contains("热门推荐")), 30);
        List<String> texts = Screens.texts(page);
        int title = indexOf(texts, "已装游戏");
        int hot = indexOf(texts, "热门推荐");
        assertTrue("texts: " + texts, title >= 0 && hot == title + 3);
        List<String> installed = texts.subList(title + 1, hot);
        assertTrue("installed: " + installed, installed.stream().anyMatch(r -> r.contains("水果消消乐")));
        assertTrue("installed: " + installed, installed.stream().anyMatch(r -> r.contains("仙剑奇缘")));
        assertEquals(-1, indexOf(installed, "象棋对弈"));
    }

    private static int indexOf(List<String> texts, String part) {
        for (int i = 0; i < texts.size(); i++) {
            if (texts.get(i).contains(part)) {
                return i;
            }
        }
        return -1;
    }
}
