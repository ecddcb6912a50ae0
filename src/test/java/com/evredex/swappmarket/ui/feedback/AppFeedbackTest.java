package com.evredex.swappmarket.ui.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.app.Activity;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.FeedBackActivity;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.CommentCommands;

/** Feedback from the side menu's entry reaches the server with its text, contact and the device id. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackTest {

    @Test
    public void feedbackReachesTheServer() throws Exception {
        MarketHost.server();
        Activity feedback = Screens.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));

        ((EditText) feedback.findViewById(R.id.edit_feedback_content)).setText("希望能按大小筛选应用");
        ((EditText) feedback.findViewById(R.id.edit_contact)).setText("test@example.com");
        feedback.findViewById(R.id.btn_submit).performClick();

        MarketHost.await("the feedback", feedback::isFinishing, 30);
        CommentCommands server = CommentCommands.of(MarketHost.server());
        assertEquals(1, server.feedbacks().size());
        Common.FeedbackReq sent = server.feedbacks().get(0);
        assertEquals("希望能按大小筛选应用", sent.getContent());
        assertEquals("test@example.com", sent.getConcact());
        assertFalse(sent.getDeviceId().isEmpty());
    }
}
