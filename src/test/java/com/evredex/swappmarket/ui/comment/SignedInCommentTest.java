package com.evredex.swappmarket.ui.comment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.Cmd;

/** A signed-in user's comment is sent to the server and shows at the top of the list, there and when reopened. */
@RunWith(RobolectricTestRunner.class)
public class SignedInCommentTest {

    @Test
    public void newCommentComesFirst() throws Exception {
        CommentScreens.signIn();
        Catalogue.App app = CommentScreens.firstApp();
        Activity comments = CommentScreens.openComments(app);
        MarketHost.await("the comment page", () -> sent(Cmd.GET_COMMENTS) == 1, 30);

        comment(comments, "第一条评论，挺好用的");
        comment(comments, "第二条评论，更新后更快了");
        List<String> rows = CommentScreens.rows(comments);
        assertTrue("rows: " + rows, rows.get(0).contains("第二条评论，更新后更快了"));

        Activity reopened = CommentScreens.openComments(app);
        MarketHost.await("the reopened list", () -> CommentScreens.rows(reopened).stream()
                .anyMatch(r -> r.contains("第一条评论")), 30);
        rows = CommentScreens.rows(reopened);
        assertTrue("rows: " + rows, rows.get(0).contains("第二条评论，更新后更快了"));
        assertTrue("rows: " + rows, rows.get(1).contains("第一条评论，挺好用的"));
    }

    private static void comment(Activity comments, String text) {
        int before = sent(Cmd.SUBMIT_COMMENT);
        comments.findViewById(R.id.rd_like).performClick();
        ((EditText) comments.findViewById(R.id.edit_comment)).setText(text);
        comments.findViewById(R.id.txt_submit).performClick();
        MarketHost.await("the comment's answer", () -> sent(Cmd.SUBMIT_COMMENT) > before
                && ((EditText) comments.findViewById(R.id.edit_comment)).getText().length() == 0, 30);
        MarketHost.await("the new row", () -> CommentScreens.rows(comments).stream().anyMatch(r -> r.contains(text)), 10);
    }

    private static int sent(int cmd) {
        return (int) MarketHost.server().calls().stream().filter(c -> c.cmd == cmd).count();
    }
}
