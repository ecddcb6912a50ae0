package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.DetailDescActivity;
import com.evredex.swappmarket.ui.activity.DetailManualTestActivity;
import com.evredex.swappmarket.ui.activity.DetailVideoActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The detail page's video, description and manual-test rows open their screens with what the detail carries. */
@RunWith(RobolectricTestRunner.class)
public class DetailSubScreensTest {

    @Test
    public void videoDescriptionAndManualTestScreensShowTheDetailsData() throws Exception {
        Catalogue.App game = MarketHost.server().catalogue().apps().stream().filter(a -> a.game).findFirst().get();
        Activity detail = DetailScreens.openDetail(game);

        // the play icon: the player plays the game's trailer at once, under the game's name
        DetailScreens.detailRowView(detail, R.id.iv_video_icon).performClick();
        Intent video = next(detail, DetailVideoActivity.class);
        assertEquals(game.name, video.getStringExtra("appName"));
        Activity player = Screens.start(video);
        shadowOf(Looper.getMainLooper()).idle(); // the posted auto-play tap
        assertTrue(Screens.texts(player.getWindow().getDecorView()).contains(game.name));
        VideoView view = videoView(player.findViewById(R.id.jvp_video));
        assertEquals(MarketHost.server().httpBase() + "video/" + game.id + ".mp4", shadowOf(view).getVideoURIString());

        // the description block's "browse all": every key and value of the detail's info
        DetailScreens.detailRowView(detail, R.id.txt_browse_all).performClick();
        List<String> desc = Screens.texts(Screens.start(next(detail, DetailDescActivity.class)).getWindow().getDecorView());
        assertEquals(game.versionName, desc.get(desc.indexOf("版本") + 1));
        assertEquals(String.format("%.1fKB", game.size / 1024.0), desc.get(desc.indexOf("大小") + 1));
        assertEquals(game.category, desc.get(desc.indexOf("分类") + 1));

        // the manual-test badge (the detail says the app is compatible)
        DetailScreens.detailRowView(detail, R.id.txt_manual_text_flag).performClick();
        Activity manual = Screens.start(next(detail, DetailManualTestActivity.class));
        assertTrue(Screens.texts(manual.getWindow().getDecorView()).contains(manual.getString(R.string.label_detail_manual_test)));
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    private static VideoView videoView(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView v = videoView(((ViewGroup) view).getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
