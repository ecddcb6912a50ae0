package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.Cmd;
import stubserver.MarketServer;

/**
 * The detail page of an app with gift bags and comments shows them; its gift row claims a code,
 * and a gift with no codes left reads 已领完.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailGiftsAndCommentsTest {

    @Test
    public void detailShowsTheGiftRowAndNewestCommentAndTheRowClaimsACode() throws Exception {
        Catalogue.App app = MarketHost.server().catalogue().byId(1011); // 水果消消乐: gift 501 新手礼包
        commentElsewhere("xiaoming", app.id, "关卡设计很有意思");
        commentElsewhere("xiaohong", app.id, "更新后不卡了，好评");
        DetailScreens.signIn("test", "123456");
        Activity detail = DetailScreens.openDetail(app);

        String text = DetailScreens.text(detail);
        assertTrue(text, text.contains("新手礼包") && text.contains("更新后不卡了，好评"));
        DetailScreens.detailRowView(detail, R.id.txt_receive_present).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        MarketHost.await("the copied code", clipboard::hasPrimaryClip, 30);
        assertEquals("FRUIT-A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aGiftWithNoCodesLeftReadsSoldOutInItsRow() throws Exception {
        Activity detail = DetailScreens.openDetail(MarketHost.server().catalogue().byId(1013)); // gift 505 has no codes
        TextView label = (TextView) DetailScreens.detailRowView(detail, R.id.txt_receive_present,
                row -> ((TextView) row.findViewById(R.id.txt_present_title)).getText().toString().equals("仙剑限量礼包"));
        assertEquals("已领完", label.getText().toString());
    }

    /** A comment another user wrote on another phone. */
    private static void commentElsewhere(String account, int appId, String content) throws Exception {
        MarketServer server = MarketHost.server();
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpBase() + "api/" + Cmd.SUBMIT_COMMENT).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-YK-TOKEN", server.users().issueToken(server.users().byAccount(account)));
        try (OutputStream out = c.getOutputStream()) {
            AppInfo.AppCommentSubmitReq.newBuilder().setAppId(appId).setContent(content).setIsLike(true).build().writeTo(out);
        }
        assertEquals(AppInfo.AppCommentSubmitRes.Code.OK, AppInfo.AppCommentSubmitRes.parseFrom(c.getInputStream()).getCode());
    }
}
