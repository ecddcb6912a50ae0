package com.evredex.swappmarket.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.AccountManageActivity;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.activity.SafeSettingActivity;
import com.evredex.swappmarket.ui.activity.UserInfoActivity;
import com.evredex.swappmarket.ui.dialog.UploadHeadDialog;
import com.evredex.swappmarket.utils.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Users;

/**
 * The manager centre's header leads a logged-in user to account management, the profile and
 * the security page; the profile uploads an avatar picked from the album.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    @Test
    public void userEditsTheNicknameAndOpensTheSecurityPage() throws Exception {
        Users.User user = restoreSession("xiaoming");
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());

        Activity center = Screens.start(new Intent(RuntimeEnvironment.getApplication(), ManagerCenterActivity.class));
        center.findViewById(R.id.manager_user).performClick();
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(AccountManageActivity.class.getName(), next.getComponent().getClassName());
        Activity account = Screens.start(next);

        row(account, "个人资料").performClick();
        next = shadowOf(account).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        Activity info = Screens.start(next);
        EditText nickname = info.findViewById(R.id.resource_nickname_txt);
        assertEquals(user.nickname, nickname.getText().toString());
        nickname.setText("小明同学");
        info.findViewById(R.id.userinfo_finish_btn).performClick();
        MarketHost.await("the profile saved", info::isFinishing, 30);
        assertEquals("小明同学", user.nickname);
        assertEquals("小明同学", prefs.getString("nickName"));

        row(account, "安全中心").performClick();
        next = shadowOf(account).getNextStartedActivity();
        assertEquals(SafeSettingActivity.class.getName(), next.getComponent().getClassName());
        Screens.start(next);
        String page = Pages.post(AppConstants.secureApiUrl, "token=" + AppRuntime.getUserName());
        assertTrue(page, page.contains("xiaoming") && page.contains("小明同学"));
    }

    @Test
    public void avatarPickedFromTheAlbumIsUploaded() throws Exception {
        Users.User user = restoreSession("xiaohong");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity info = Screens.start(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity.class));
        info.findViewById(R.id.sdv_sli_user_icon).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UploadHeadDialog dialog = (UploadHeadDialog) ((FragmentActivity) info).getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof UploadHeadDialog).findFirst().get();
        row(dialog.getView(), "从相册选择").performClick();

        // the album answers with a picture, then the crop screen writes its file
        File picture = new File(info.getCacheDir(), "album.png");
        writePng(picture, Color.MAGENTA);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePng(new File(cropped.getPath()), Color.CYAN);
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, null);

        info.findViewById(R.id.userinfo_finish_btn).performClick();
        MarketHost.await("the avatar saved", info::isFinishing, 30);
        String headUrl = MarketHost.server().msgs().url(user.head);
        assertTrue(headUrl, headUrl.contains("/head/xiaohong/"));
        assertEquals(headUrl, AppRuntime.getUserInfo().getHeadUrl());
        Bitmap served = BitmapFactory.decodeStream(new URL(headUrl).openStream());
        assertEquals(Color.CYAN, served.getPixel(0, 0));
    }

    /** The app restarted with a saved login of the account (prefs as LoginActivity writes them). */
    private static Users.User restoreSession(String account) {
        Users.User user = MarketHost.server().users().byAccount(account);
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication());
        prefs.putString("token", MarketHost.server().users().issueToken(user));
        prefs.putString("userName", user.account);
        prefs.putString("nickName", user.nickname);
        prefs.putString("headUrl", MarketHost.server().msgs().url(user.head));
        prefs.putInt("gender", user.gender);
        AppRuntime.getUserInfo().load();
        return user;
    }

    private static void writePng(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static View row(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static View row(View root, String text) {
        return find(root, text);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
