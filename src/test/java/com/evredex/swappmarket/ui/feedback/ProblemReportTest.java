package com.evredex.swappmarket.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.DetailFeedBackActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.CommentCommands;

/** A problem report on an app, started as the detail page starts it, reaches the server with its text. */
@RunWith(RobolectricTestRunner.class)
public class ProblemReportTest {

    @Test
    public void problemReportReachesTheServer() throws Exception {
        Catalogue.App app = MarketHost.server().catalogue().apps().get(0);
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        DetailFeedBackActivity.start(detail, app.id, app.versionCode, app.name);
        Activity report = Screens.start(shadowOf(detail).getNextStartedActivity());

        ((EditText) report.findViewById(R.id.edit_feedback_content)).setText("安装后一打开就闪退");
        ((EditText) report.findViewById(R.id.edit_contact)).setText("13800000000");
        report.findViewById(R.id.btn_submit).performClick();

        CommentCommands server = CommentCommands.of(MarketHost.server());
        MarketHost.await("the report", report::isFinishing, 30);
        assertEquals(1, server.problemReports().size());
        assertEquals(app.id, server.problemReports().get(0).getAppId());
        assertEquals("安装后一打开就闪退", server.problemReports().get(0).getContent());
        assertEquals("13800000000", server.problemReports().get(0).getConcact());
    }
}
