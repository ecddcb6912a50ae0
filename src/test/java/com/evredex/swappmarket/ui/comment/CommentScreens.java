package com.evredex.swappmarket.ui.comment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.CommentActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/** Steps shared by the comment tests: sign in, open an app's comments as the detail page does. */
final class CommentScreens {

    private CommentScreens() {
    }

    static Catalogue.App firstApp() {
        return MarketHost.server().catalogue().apps().get(0);
    }

    /** Signs in on the login screen with an account of users.tsv. */
    static void signIn() throws Exception {
        MarketHost.server();
        Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText("test");
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText("123456");
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the login", login::isFinishing, 30);
    }

    /** Starts CommentActivity the way the detail page's comment entry does: the stats built from the shown app in the view tag. */
    static Activity openComments(Catalogue.App app) throws Exception {
        MarketHost.server();
        Activity detail = Robolectric.buildActivity(Activity.class).setup().get();
        AppInfo.AppDetail shown = AppInfo.AppDetail.newBuilder().setId(app.id).setPackageName(app.packageName)
                .setLabel(app.name).setVersionCode(app.versionCode).build();
        View entry = new View(detail);
        entry.setTag(new AppComment().buildStats(shown, null));
        CommentActivity.start(detail, false, entry);
        return Screens.start(shadowOf(detail).getNextStartedActivity());
    }

    /** The comment list's rows, top to bottom. */
    static List<String> rows(Activity comments) {
        List<String> rows = new ArrayList<>(Screens.texts(comments.findViewById(R.id.recyclerview_comment)));
        rows.removeIf(t -> !t.startsWith("  - "));
        return rows;
    }
}
