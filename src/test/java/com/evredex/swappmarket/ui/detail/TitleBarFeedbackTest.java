package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.CommentCommands;

/** The title bar's feedback button, shown once the page scrolls, reports a problem on the shown app. */
@RunWith(RobolectricTestRunner.class)
public class TitleBarFeedbackTest {

    @Test
    public void titleBarFeedbackReachesTheServerWithTheAppsId() throws Exception {
        Catalogue.App app = MarketHost.server().catalogue().apps().get(2);
        Activity detail = DetailScreens.openDetail(app);
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview_app_detail);
        View title = detail.findViewById(R.id.ll_title_layout);
        MarketHost.await("the title bar", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return title.getVisibility() == View.VISIBLE;
        }, 30);

        title.findViewById(R.id.ibtn_feedback).performClick();
        Activity report = Screens.start(shadowOf(detail).getNextStartedActivity());
        ((EditText) report.findViewById(R.id.edit_feedback_content)).setText("下载到一半就停了");
        report.findViewById(R.id.btn_submit).performClick();

        MarketHost.await("the report", report::isFinishing, 30);
        assertEquals(app.id, CommentCommands.of(MarketHost.server()).problemReports().get(0).getAppId());
    }
}
