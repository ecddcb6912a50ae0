package com.evredex.swappmarket.ui.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.receiver.PackageReceiver;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/** Finds the download buttons, rows and dialogs of the home screen and the manager centre. */
final class ManagerScreens {

    private ManagerScreens() {
    }

    /** The shown download buttons under the view, in layout order. */
    static List<CirculBtn> buttons(View root) {
        List<CirculBtn> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<CirculBtn> out) {
        if (view instanceof CirculBtn && view.isShown()) {
            out.add((CirculBtn) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String label(CirculBtn button) {
        return ((TextView) button.findViewById(R.id.textView)).getText().toString();
    }

    /** The home screen, once its Find tab shows download buttons. */
    static Activity home() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the Find tab's buttons", () -> !buttons(home.getWindow().getDecorView()).isEmpty(), 90);
        return home;
    }

    /** Taps the title bar's download icon and opens the manager centre it starts. */
    static Activity openManagerCentre(Activity home) throws Exception {
        home.findViewById(R.id.img_title_icon3).performClick();
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && !next.getComponent().getClassName().endsWith("ManagerCenterActivity"));
        return Screens.start(next);
    }

    /** Taps the confirm button of the dialog shown with the tag. */
    static void confirm(Activity activity, String tag) {
        MarketHost.await("the dialog " + tag, () -> dialog(activity, tag) != null, 10);
        dialog(activity, tag).getView().findViewById(R.id.dialog_confirm_btn).performClick();
        MarketHost.await("the dialog closing", () -> true, 1);
    }

    static DialogFragment dialog(Activity activity, String tag) {
        Fragment f = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        return f instanceof DialogFragment && f.getView() != null ? (DialogFragment) f : null;
    }

    /** The catalogue entry of the row that holds the button. */
    static Catalogue.App appOf(CirculBtn button) {
        String name = rowName(button);
        return MarketHost.server().catalogue().apps().stream().filter(a -> a.name.equals(name)).findFirst().get();
    }

    /** The rows of the visible lists, each as its texts joined. */
    static List<String> rows(Activity activity) {
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        texts.removeIf(t -> !t.startsWith("  - "));
        return texts;
    }

    /** The shown list row whose first text is the name, or null. */
    static View row(View root, String name) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getParent() instanceof android.support.v7.widget.RecyclerView && name.equals(firstText(root))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The app name of the row that holds the button. */
    static String rowName(CirculBtn button) {
        View row = button;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return firstText(row);
    }

    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** Downloads the first list row's app from its button and installs it as the system does. */
    static Catalogue.App downloadAndInstallFirstRow(Activity home) throws Exception {
        CirculBtn button = buttons(home.getWindow().getDecorView()).get(0);
        Catalogue.App entry = appOf(button);
        button.performClick();
        confirm(home, home.getClass().getSimpleName());
        MarketHost.await("the install label", () -> "安装".equals(label(button)), 60);
        install(entry, entry.versionCode);
        return entry;
    }

    /** Installs the catalogue app at the version on the device and announces it as the system does. */
    static void install(Catalogue.App entry, int versionCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File apk = new File(app.getCacheDir(), entry.packageName + ".apk");
        Files.write(apk.toPath(), MarketHost.server().apks().bytes(entry.id));
        PackageInfo info = new PackageInfo();
        info.packageName = entry.packageName;
        info.versionCode = versionCode;
        info.versionName = "0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = entry.packageName;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = entry.name;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric's sendBroadcast does not reach the manifest's receiver: it gets the intent
        // as the system hands it over
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + entry.packageName));
        shadowOf(app).getReceiversForIntent(added).stream().filter(r -> r instanceof PackageReceiver)
                .findFirst().get().onReceive(app, added);
    }

    /** Taps the manager centre's tab icon and lets the page's delayed load run. */
    static void tab(Activity centre, int iconId) {
        centre.findViewById(iconId).performClick();
        settle();
    }

    /** The manager centre's shown page (the pager keeps its neighbours laid out too). */
    static View page(Activity centre) {
        for (Fragment f : ((FragmentActivity) centre).getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f.getView() != null && !(f instanceof DialogFragment)) {
                return f.getView();
            }
        }
        return null;
    }

    /** The row of the name on the manager centre's shown page, or null. */
    static View pageRow(Activity centre, String name) {
        View page = page(centre);
        return page == null ? null : row(page, name);
    }

    /** Lets a second pass on the main looper's clock: delayed loads run, list animations end. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
