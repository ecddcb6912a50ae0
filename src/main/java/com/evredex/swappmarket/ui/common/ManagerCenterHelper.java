/*
 * Opens the manager center screen and styles its tab header. Static helpers start
 * ManagerCenterActivity directly or build PendingIntents for it, optionally naming a start tab
 * through EXTRA_START_TAB. An instance holds the activity and the stores taken from AppRuntime,
 * and bindViews must run before any styling. It then renders tab titles with per-tab counts, tab
 * colors and title images, and fills the update-all and history summary rows. The last dark-mode
 * choice and selected tab are kept so setTabCounts can redraw with them.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.ManagerCenterAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.InstalledAppSupport;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.listener.ClearHistoryClickListener;
import com.evredex.swappmarket.ui.listener.ListActionClickListener;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ManagerCenterHelper {
    private Activity activity;
    TabStyle tabStyle = TabStyle.LIGHT;
    View titleLayout;
    View subtitleView;
    boolean darkMode;

    /**
     * Intent extra key; the launchers below put TAB_UPDATE or TAB_INSTALLED under it as an int.
     */
    public static final String EXTRA_START_TAB = "START_MANAGER_KEY";
    public static final int TAB_UPDATE = 188;
    public static final int TAB_INSTALLED = 189;
    public static final int MAX_VISIBLE_ITEMS = 10;

    /**
     * Behaves like openManagerCenter but also logs a top download click event. A null activity
     * does nothing.
     */
    public static void openManagerCenterTracked(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ManagerCenterActivity.class));
            EventLogger.logTopDownloadClick(activity);
        }
    }

    public static void openManagerCenter(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ManagerCenterActivity.class));
        }
    }

    public static void openUpdateTab(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ManagerCenterActivity.class).putExtra(EXTRA_START_TAB, TAB_UPDATE));
        }
    }

    public static void openInstalledTab(Activity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, ManagerCenterActivity.class).putExtra(EXTRA_START_TAB, TAB_INSTALLED));
        }
    }

    /**
     * Request code 0 here versus TAB_UPDATE and TAB_INSTALLED below keeps the three PendingIntents
     * apart, since intents differing only in extras count as the same PendingIntent. With flags 0,
     * an existing matching PendingIntent is returned as is. NEW_TASK is needed because the start
     * comes from the application context.
     */
    public static PendingIntent createManagerIntent() {
        Context context = SWApplication.getAppContext();
        return PendingIntent.getActivity(context, 0, new Intent(context, ManagerCenterActivity.class).addFlags(Intent
                .FLAG_ACTIVITY_NEW_TASK), 0);
    }

    public static PendingIntent createUpdateIntent() {
        Context context = SWApplication.getAppContext();
        Intent intent = new Intent(context, ManagerCenterActivity.class);
        intent.putExtra(EXTRA_START_TAB, TAB_UPDATE);
        return PendingIntent.getActivity(context, TAB_UPDATE, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    }

    public static PendingIntent createInstalledIntent() {
        Context context = SWApplication.getAppContext();
        Intent intent = new Intent(context, ManagerCenterActivity.class);
        intent.putExtra(EXTRA_START_TAB, TAB_INSTALLED);
        return PendingIntent.getActivity(context, TAB_INSTALLED, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
    }

    /**
     * Captures the installed-app, update and download stores once; the getters at the end read
     * from them on every call.
     */
    public ManagerCenterHelper(Activity activity) {
        this.activity = activity;
        historyRepo = AppRuntime.getConfigCache();
        appRepo = AppRuntime.getUpdateStore();
        taskRepo = AppRuntime.getCacheStore();
        handler = new Handler();
    }

    InstalledAppSupport historyRepo;
    UpdateAppSupport appRepo;
    DownloadAppManager taskRepo;
    Handler handler;

    /**
     * Must run before applyStyle, setTabCounts or applyTabColors, because all three dereference
     * these views.
     */
    public void bindViews(View contentView) {
        subtitleView = contentView.findViewById(R.id.search_subtitle);
        titleLayout = contentView.findViewById(R.id.img_title_layout);
    }

    /**
     * Any value passed in visible makes DARK tabs all white instead of only the selected one;
     * LIGHT ignores it. Each index i needs an ImageView with id img_title{i}, plus drawables
     * center_title_img_{i} and center_title_img_{i}_pressed, all looked up by name.
     */
    public void applyTabColors(int tabId, @NonNull ArrayList<TextView> titles, int... visible) {
        selectedTab = tabId;
        for (int i = 0; i < titles.size(); i++) {
            switch (tabStyle) {
                case DARK:
                    if (tabId == i || visible.length > 0) {
                        titles.get(i).setTextColor(ResourceUtils.getColor(R.color.text_color_white));
                    } else {
                        titles.get(i).setTextColor(ResourceUtils.getColor(R.color.tablayout_normal));
                    }
                    break;
                case LIGHT:
                    if (tabId == i) {
                        titles.get(i).setTextColor(ResourceUtils.getColor(R.color.text_color_grey6));
                    } else {
                        titles.get(i).setTextColor(ResourceUtils.getColor(R.color.text_color_grey9));
                    }
                    break;
            }
            ImageView title = (ImageView) titleLayout.findViewById(ResourceUtils.getId("img_title" + i));
            if (tabId == i) {
                title.setImageResource(ResourceUtils.getDrawableId("center_title_img_" + i + "_pressed"));
            } else {
                title.setImageResource(ResourceUtils.getDrawableId("center_title_img_" + i));
            }
        }
    }

    /**
     * One count per tab in child order; tabs beyond its length count as 0.
     */
    int[] tabCounts = {};

    /**
     * Redraws with the last dark-mode value but no visible flag, so in DARK the subtitle
     * background becomes bg_title_color.
     */
    public void setTabCounts(int... tabCounts) {
        this.tabCounts = tabCounts;
        applyStyle(darkMode);
    }

    private View updateView;

    /**
     * Remembers the view so later bindUpdateList calls can refresh it without passing it again.
     */
    public void bindUpdateAll(View view, List<UpgradeAppEntity> updateList) {
        if (view != updateView) {
            updateView = view;
        }
        bindUpdateList(updateList);
    }

    /**
     * Nothing happens until a view has been set, and a null or empty list hides the row. Otherwise
     * sizes are summed and shown in megabytes with one decimal. For example, 1048576 and 524288
     * give "共2个应用，需1.5M". The same list goes into the tag and the update-all listener.
     */
    public void bindUpdateList(List<UpgradeAppEntity> updateList) {
        if (updateView != null) {
            if (CollectionUtil.isNotEmpty(updateList)) {
                updateView.setTag(updateList);
                long sizeSum = 0;
                for (UpgradeAppEntity updateAppEntity : updateList) {
                    sizeSum += updateAppEntity.getSize();
                }
                TextView hintView = (TextView) updateView.findViewById(R.id.manager_center_udpate_hint);
                hintView.setText(MessageFormat.format("共{0}个应用，需{1}M", updateList.size(),
                        FormatUtils.formatDecimal(1, sizeSum / 1024.0f / 1024.0f)));
                updateView.setVisibility(View.VISIBLE);
                updateView.findViewById(R.id.manager_center_udpate_all).setOnClickListener(new ListActionClickListener(updateList));
            } else {
                updateView.setVisibility(View.GONE);
            }
        }
    }

    public void setUpdateView(View updateView) {
       this.updateView = updateView;
    }

    /**
     * The adapter is read before the null check, so it must be non-null even when historyView is
     * null. An empty list hides the row; otherwise the item count is the single argument to the
     * manager_center_history format.
     */
    public void bindHistoryList(View historyView, ManagerCenterAdapter adapter) {
        List<Object> historyList=adapter.getItems();
        if (historyView != null) {
            if (CollectionUtil.isNotEmpty(historyList)) {
                historyView.setTag(historyList);
                String format = ResourceUtils.getString(R.string.manager_center_history);
                TextView hintView = (TextView) historyView.findViewById(R.id.manager_center_history_hint);
                hintView.setText(String.format(format, historyList.size()));
                historyView.findViewById(R.id.manager_center_history_all).setOnClickListener(new ClearHistoryClickListener(activity,
                        historyView,adapter));
                historyView.setVisibility(View.VISIBLE);
            } else {
                historyView.setVisibility(View.GONE);
            }
        }
    }

    int selectedTab;

    public void applyStyle(boolean darkMode, int... visible) {
        tabStyle = (darkMode ? TabStyle.DARK : TabStyle.LIGHT);
        String[] subtitles = ResourceUtils.getStringArray(R.array.manager_center_subtitle);
        // The subtitles array needs an entry for every child of this group, or subtitles[i]
        // throws.
        ViewGroup group = (ViewGroup) subtitleView.findViewById(R.id.id_stickynavlayout_indicator);
        View tip = subtitleView.findViewById(R.id.subtitle_tip);
        ArrayList<TextView> titles = new ArrayList<>();
        for (int i = 0, count = group.getChildCount(); i < count; i++) {
            TextView titleView = (TextView) group.getChildAt(i);
            int childCount = i < tabCounts.length ? tabCounts[i] : 0;
            if (childCount > 0) {
                titleView.setText(String.format(Locale.getDefault(), "%s %d", subtitles[i], childCount));
            } else {
                titleView.setText(subtitles[i]);
            }
            titles.add(titleView);
            switch (tabStyle) {
                case DARK:
                    tip.setBackgroundResource(R.color.bg_white);
                    // In DARK, a visible flag turns the subtitle background white instead of
                    // bg_title_color. In LIGHT, a flag leaves the background untouched.
                    if (visible.length == 0) {
                        subtitleView.setBackgroundResource(R.color.bg_title_color);
                    } else {
                        subtitleView.setBackgroundResource(R.color.bg_white);
                    }
                    break;
                case LIGHT:
                    tip.setBackgroundResource(R.color.searching_light);
                    if (visible.length == 0) {
                        subtitleView.setBackgroundResource(R.color.bg_white);
                    }
                    if (childCount > 0) {
                        String src = titleView.getText().toString();
                        SpannableStringBuilder builder = new SpannableStringBuilder(src);
                        // Colors only the trailing count digits. For example, "更新" with count 12
                        // becomes "更新 12" (length 5), so the span covers indexes 3 to 5.
                        builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.colorPrimary)), src.length() - String.valueOf(childCount).length(), src.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        titleView.setText(builder);
                    }
                    break;
            }
        }
        // Colors and images follow the tab last chosen through applyTabColors, which is 0 before
        // any choice.
        applyTabColors(selectedTab, titles, visible);
        // Saved only after styling so that setTabCounts reapplies the same mode.
        this.darkMode = darkMode;
    }



    /**
     * These getters delegate straight to the stores from the constructor, with no caching here.
     */
    public ArrayList<InstallAppInfo> getHistoryItems() {
        return historyRepo.snapshotInstalledApps();
    }

    public List<UpgradeAppEntity> getUpdateItems() {
        return appRepo.loadAll();
    }

    public List<UpgradeAppEntity> getInstalledItems() {
        return appRepo.loadRecent();
    }

    public List<DownloadAppInfo> getDownloadingItems() {
        return taskRepo.loadActive();
    }

    public List<DownloadAppInfo> getFinishedItems() {
        return taskRepo.loadAll();
    }

    public int getDownloadCount() {
        return taskRepo.getDownloadingCount();
    }

    public int getUpdateCount() {
        return appRepo.getUpgradeListSize();
    }

    public enum TabStyle {
        DARK,
        LIGHT
    }
}
