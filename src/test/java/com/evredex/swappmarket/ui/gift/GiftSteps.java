package com.evredex.swappmarket.ui.gift;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;
import stubserver.MarketServer;

/** Steps the gift tests share: a catalogue app on the device, signing in, a gift's detail page. */
final class GiftSteps {

    private GiftSteps() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Installs the catalogue app's APK as the system would (a package with its APK file on disk). */
    static void install(int appId) throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().byId(appId);
        File apk = new File(app().getCacheDir(), entry.packageName + ".apk");
        Files.write(apk.toPath(), MarketHost.server().apks().bytes(entry.id));
        PackageInfo info = new PackageInfo();
        info.packageName = entry.packageName;
        info.versionCode = entry.versionCode;
        info.versionName = entry.versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = entry.packageName;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = entry.name;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Signs in on the login page that the app opened. */
    static void signIn(Activity login, String account, String password) {
        ((EditText) login.findViewById(R.id.login_account_edittext)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd_edittext)).setText(password);
        login.findViewById(R.id.login_login_btn).performClick();
        MarketHost.await("the sign-in", AppRuntime::hasUserName, 20);
    }

    /** Opens the login page as the app does and signs in there. */
    static void signIn(String account, String password) throws Exception {
        signIn(Screens.start(new Intent(app(), LoginActivity.class)), account, password);
    }

    /** A gift's detail page (as a gift set row opens it), once its buttons are set. */
    static Activity openDetail(int giftId) throws Exception {
        Activity activity = Screens.start(new Intent(app(), GiftDeatilActivity.class).putExtra("giftId", giftId));
        MarketHost.await("the gift detail", () -> activity.findViewById(R.id.gift_detail_scroll).getVisibility() == View.VISIBLE, 20);
        return activity;
    }

    /** A claim of the gift made by another person, on another phone. */
    static AppInfo.AppGiftBagGetRes claimElsewhere(String account, int giftId) throws Exception {
        MarketServer server = MarketHost.server();
        String token = server.users().issueToken(server.users().byAccount(account));
        HttpURLConnection c = (HttpURLConnection) new URL(server.httpBase() + "api/154").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-YK-TOKEN", token);
        try (OutputStream out = c.getOutputStream()) {
            AppInfo.AppGiftBagGetReq.newBuilder().setGiftId(giftId).build().writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            return AppInfo.AppGiftBagGetRes.parseFrom(in);
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
