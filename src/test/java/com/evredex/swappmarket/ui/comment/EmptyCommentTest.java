package com.evredex.swappmarket.ui.comment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Cmd;

/** An empty comment is refused on the screen with the code's message and nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class EmptyCommentTest {

    @Test
    public void emptyCommentIsRefused() throws Exception {
        CommentScreens.signIn();
        Activity comments = CommentScreens.openComments(CommentScreens.firstApp());
        comments.findViewById(R.id.rd_like).performClick();
        comments.findViewById(R.id.txt_submit).performClick();

        assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, MarketHost.server().calls().stream().filter(c -> c.cmd == Cmd.SUBMIT_COMMENT).count());
    }
}
