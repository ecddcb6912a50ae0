/*
 * Settings screen that keeps each option in two places: the "sw_setting" SharedPreferences file
 * and the matching static field in AppSettings. Most switches save through onCheckedChanged. Quick
 * install, auto install and the download count are changed by click handlers instead. Quick
 * install needs a root check on a worker thread, and auto install needs the accessibility service,
 * which onResume checks again. The download count steps through 1 to 3 and is also copied into
 * DownloadManager.maxConcurrent. The cache size is measured off the UI thread, and clearing it
 * shows a progress indicator until the folder is emptied.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.AutoInstallHelper;
import com.evredex.swappmarket.download.DownloadManager;
import com.evredex.swappmarket.analytics.AppInitializer;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.ui.dialog.AutoInstallDialog;
import com.evredex.swappmarket.utils.FileUtils;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SettingActivity extends TitleBackActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Switches whose state is saved on every change through onCheckedChanged.
     */
    private CheckBox downloadWifiSwitch;
    private CheckBox gprsTipSwitch;
    /**
     * Quick and auto install have no checked-change listener; their state is set in code from the
     * click handlers.
     */
    private CheckBox quickInstallSwitch;
    private CheckBox autoUpdateWifiSwitch;
    private CheckBox autoInstallSwitch;
    private CheckBox deletePackageSwitch;
    private CheckBox gifNotifySwitch;
    private CheckBox updateNotifySwitch;
    private CheckBox fileNotifySwitch;

    private LinearLayout aboutUsLayout;
    private LinearLayout clearLayout;
    private LinearLayout autoInstallLayout;
    private TextView installLocationText;
    private TextView downloadCountText;
    private ImageView downloadCountImg1, downloadCountImg2;
    /**
     * Backing store for every option here; each write uses apply, which saves in the background.
     */
    private SharedPreferences prefs;
    private TextView cacheText;//缓存显示

    /**
     * Created while the activity is constructed on the main thread, so posted tasks run on the UI
     * thread.
     */
    UiHandler handler = new UiHandler();

    /**
     * Runs on the UI thread through handler and empties the cache folder. The progress is then hidden and the size text
     * refreshed.
     */
    Runnable clearCacheTask = new Runnable() {
        @Override
        public void run() {
            FileUtils.deleteContents(new File(AppSettings.cacheDir));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    cacheText.setText(getCacheSizeText());
                    ToastUtils.showToast("清除成功");
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        prefs = getSharedPreferences("sw_setting", Context.MODE_PRIVATE);
        initViews();
        syncSwitches();
    }

    @Override
    protected void onResume() {
        // Covers a return from the accessibility settings without enabling the service: auto
        // install is switched off in the switch, in AppSettings and in prefs before the screen
        // resumes.
        if (autoInstallSwitch != null && AppSettings.autoInstall && autoInstallSwitch.isChecked() && !AutoInstallHelper.isAccessibilityEnabled()) {
            AppSettings.autoInstall = false;
            autoInstallSwitch.setChecked(false);
            prefs.edit().putBoolean("auto_install", false).apply();
        }
        super.onResume();
    }

    private void initViews() {
        setTitleResource(R.string.setting_head_text);
        showShadow();
        downloadWifiSwitch = (CheckBox) findViewById(R.id.setting_switch_download_app_in_wifi);
        gprsTipSwitch = (CheckBox) findViewById(R.id.setting_switch_gprs_tip);
        quickInstallSwitch = (CheckBox) findViewById(R.id.setting_switch_quick_install);
        autoUpdateWifiSwitch = (CheckBox) findViewById(R.id.setting_switch_auto_update_in_wifi);
        autoInstallSwitch = (CheckBox) findViewById(R.id.setting_switch_auto_install);
        deletePackageSwitch = (CheckBox) findViewById(R.id.setting_switch_delete_package);
        gifNotifySwitch = (CheckBox) findViewById(R.id.setting_switch_gif_notify);
        updateNotifySwitch = (CheckBox) findViewById(R.id.setting_switch_update_notify);
        fileNotifySwitch = (CheckBox) findViewById(R.id.setting_switch_file_notify);

        aboutUsLayout = (LinearLayout) findViewById(R.id.setting_aboutus_layout);
        clearLayout = (LinearLayout) findViewById(R.id.setting_clear_layout);
        installLocationText = (TextView) findViewById(R.id.setting_install_location_display);
        downloadCountText = (TextView) findViewById(R.id.setting_download_count_text);
        downloadCountImg1 = (ImageView) findViewById(R.id.setting_download_count_img1);
        downloadCountImg2 = (ImageView) findViewById(R.id.setting_download_count_img2);
        cacheText = (TextView) findViewById(R.id.txt_cache);

        // Listeners are attached before syncSwitches, so each setChecked there that changes a box
        // from unchecked fires onCheckedChanged and saves the same value back.
        downloadWifiSwitch.setOnCheckedChangeListener(this);
        gprsTipSwitch.setOnCheckedChangeListener(this);
        autoUpdateWifiSwitch.setOnCheckedChangeListener(this);
        deletePackageSwitch.setOnCheckedChangeListener(this);
        gifNotifySwitch.setOnCheckedChangeListener(this);
        updateNotifySwitch.setOnCheckedChangeListener(this);
        fileNotifySwitch.setOnCheckedChangeListener(this);

        findViewById(R.id.quick_install_layout).setOnClickListener(this);
        findViewById(R.id.auto_install_layout).setOnClickListener(this);
        // A click on the checkbox has already toggled it by the time onClick runs;
        // toggleQuickInstall then sets the final state from AppSettings, not from the box.
        quickInstallSwitch.setOnClickListener(this);
        aboutUsLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        downloadCountImg1.setOnClickListener(this);
        downloadCountImg2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.setting_switch_quick_install:
            case R.id.quick_install_layout:
                toggleQuickInstall();
                break;

            case R.id.setting_download_count_img2:
                onDownloadCountNext();
                break;

            case R.id.setting_download_count_img1:
                onDownloadCountPrev();
                break;

            case R.id.auto_install_layout:
                onAutoInstallToggled();
                break;

            case R.id.setting_aboutus_layout:
                startActivity(new Intent(SettingActivity.this, AboutUsActivity.class));
                break;

            case R.id.setting_clear_layout:
                initLayoutFactory();
                break;
        }
    }

    /**
     * Does nothing when the cache folder size is 0, so an empty cache shows no progress and no
     * toast.
     */
    public void initLayoutFactory() {

        // Both folder walks here and in the task run on the UI thread.
        if (FileUtils.getFolderSize(new File(AppSettings.cacheDir)) != 0L) {
            cacheText.setText("缓存清扫ing...");
            showProgress();
            handler.post(clearCacheTask);


        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each handler reads its switch's own isChecked() rather than the isChecked argument,
        // which gives the same value.
        switch (buttonView.getId()) {
            case R.id.setting_switch_download_app_in_wifi:
                onDownloadWifiChanged();
                break;
            case R.id.setting_switch_gprs_tip:
                onGprsTipChanged();
                break;
            case R.id.setting_switch_auto_update_in_wifi:
                onAutoUpdateChanged();
                break;
            case R.id.setting_switch_delete_package:
                onDeletePackageChanged();
                break;
            case R.id.setting_switch_gif_notify:
                onGifNotifyChanged();
                break;
            case R.id.setting_switch_update_notify:
                onUpdateNotifyChanged();
                break;
            case R.id.setting_switch_file_notify:
                onFileNotifyChanged();
                break;
        }
    }

    private void onDownloadWifiChanged() {
        prefs.edit().putBoolean("download_just_in_wifi", downloadWifiSwitch.isChecked()).apply();
        AppSettings.downloadJustInWifi = downloadWifiSwitch.isChecked();
    }

    private void onGprsTipChanged() {
        prefs.edit().putBoolean("download_tip_in_gprs", gprsTipSwitch.isChecked()).apply();
        AppSettings.downloadTipInGprs = gprsTipSwitch.isChecked();
    }

    /**
     * Below API 16 only a toast is shown. Otherwise the switch flips, and AppSettings and prefs
     * follow it.
     */
    private void onAutoInstallToggled() {
        if (Build.VERSION.SDK_INT < 16) {
            ToastUtils.showToast("亲，只有4.1以上系统才可以使用哦");
        } else {
            if (autoInstallSwitch.isChecked()) {
                AppSettings.autoInstall = false;
                autoInstallSwitch.setChecked(false);
                prefs.edit().putBoolean("auto_install", false).apply();
            } else {
                autoInstallSwitch.setChecked(true);
                AppSettings.autoInstall = true;
                prefs.edit().putBoolean("auto_install", true).apply();
                // Turning on without the accessibility service offers a dialog whose confirm logs
                // the event and opens the system accessibility settings. The switch stays on until
                // onResume finds the service still off.
                if (!AutoInstallHelper.isAccessibilityEnabled()) {
                    final AutoInstallDialog dialog = new AutoInstallDialog();
                    dialog.setCallback(new AutoInstallDialog.AutoInstallListener() {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            EventLogger.logAutoInstall(SWApplication.getAppContext());
                            AutoInstallHelper.openAccessibilitySettings(SettingActivity.this);
                            dialog.dismiss();
                        }
                    });
                    dialog.setFragmentManager(getSupportFragmentManager());
                }
            }
        }
    }

    private void onDeletePackageChanged() {
        prefs.edit().putBoolean("installation_delete_package", deletePackageSwitch.isChecked()).apply();
        AppSettings.installationDeletePackage = deletePackageSwitch.isChecked();
    }

    private void onAutoUpdateChanged() {
        prefs.edit().putBoolean("update_auto_just_in_wifi", autoUpdateWifiSwitch.isChecked()).apply();
        AppSettings.updateAutoJustInWifi = autoUpdateWifiSwitch.isChecked();
    }

    private void onGifNotifyChanged() {
        prefs.edit().putBoolean("notify_gif", gifNotifySwitch.isChecked()).apply();
        AppSettings.notifyGif = gifNotifySwitch.isChecked();

        // The GIF notification setting also turns the message handler on or off right away, not
        // only on the next launch.
        AppInitializer.setMessageHandlerEnabled(AppSettings.notifyGif);
    }

    private void onUpdateNotifyChanged() {
        prefs.edit().putBoolean("notify_update", updateNotifySwitch.isChecked()).apply();
        AppSettings.notifyUpdate = updateNotifySwitch.isChecked();
    }

    private void onFileNotifyChanged() {
        prefs.edit().putBoolean("file_update", fileNotifySwitch.isChecked()).apply();
        AppSettings.fileUpdate = fileNotifySwitch.isChecked();
    }

    /**
     * Steps the count up and stops at 3. Example: count 2 has index 1, so setDownloadCount(2)
     * shows "3". At 3 the index is 2, and setDownloadCount(2) keeps 3. A stored count outside 1 to
     * 3 leaves the index at 0, so the next value is 2.
     */
    private void onDownloadCountNext() {
        String LIST_DOWNCOUNT[] = {"1", "2", "3"};
        int comparison = 0;
        for (int i = 0; i < LIST_DOWNCOUNT.length; i++) {
            if (AppSettings.maxDownloadCount == (Integer.parseInt(LIST_DOWNCOUNT[i]))) {
                comparison = i;
                break;
            }
        }

        switch (comparison) {
            case 0:
            case 1:
                setDownloadCount(comparison + 1);
                break;
            case 2:
                setDownloadCount(comparison);
                break;
            default:
                setDownloadCount(2);
        }
    }

    /**
     * Steps the count down and stops at 1. Example: 3 has index 2, so setDownloadCount(1) gives 2.
     * At 1 the index is 0, and setDownloadCount(0) keeps 1. A stored count outside 1 to 3 is
     * treated as index 0 and becomes 1.
     */
    private void onDownloadCountPrev() {
        String LIST_DOWNCOUNT[] = {"1", "2", "3"};
        int comparison = 0;
        for (int i = 0; i < LIST_DOWNCOUNT.length; i++) {
            if (AppSettings.maxDownloadCount == (Integer.parseInt(LIST_DOWNCOUNT[i]))) {
                comparison = i;
                break;
            }
        }

        switch (comparison) {
            case 0:
                setDownloadCount(comparison);
                break;
            case 1:
                setDownloadCount(comparison - 1);
                break;
            case 2:
                setDownloadCount(comparison - 1);
                break;
            default:
                setDownloadCount(2);
        }
    }

    /**
     * Takes an index from 0 to 2, not a count; any other index throws. It updates the label,
     * AppSettings, prefs and DownloadManager.maxConcurrent together, so all four keep the same
     * count.
     */
    private void setDownloadCount(int i) {
        String LIST_DOWNCOUNT[] = {"1", "2", "3"};
        downloadCountText.setText(LIST_DOWNCOUNT[i]);
        AppSettings.maxDownloadCount = (Integer.parseInt(LIST_DOWNCOUNT[i]));
        prefs.edit().putInt("download_max_count", (Integer.parseInt(LIST_DOWNCOUNT[i]))).apply();
        DownloadManager.maxConcurrent = Integer.parseInt(LIST_DOWNCOUNT[i]);
    }


    private void toggleQuickInstall() {
        // Decides from AppSettings rather than the checkbox. Enabling starts a root check on a new
        // thread because it can take a while, and its result is applied on the UI thread.
        // Disabling needs no check.
        if (!AppSettings.downloadFinishQuickInstall) {
            ToastUtils.showToast("检查Root需要一段时间，请耐心等待...", Toast.LENGTH_LONG);
            new Thread() {
                @Override
                public void run() {
                    if (SystemUtils.isRooted()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                EventLogger.logQuickInstall(SWApplication.getAppContext());
                                quickInstallSwitch.setChecked(true);
                                ToastUtils.showToast("开启快速安装成功");
                                // Prefs and AppSettings are written from the switch after
                                // setChecked, so the box, the stored flag and the static field
                                // agree.
                                prefs.edit().putBoolean("download_finish_quick_install", quickInstallSwitch.isChecked()).apply();
                                AppSettings.downloadFinishQuickInstall = quickInstallSwitch.isChecked();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast("开启失败，手机没有root权限");
                                quickInstallSwitch.setChecked(false);
                                prefs.edit().putBoolean("download_finish_quick_install", quickInstallSwitch.isChecked()).apply();
                                AppSettings.downloadFinishQuickInstall = quickInstallSwitch.isChecked();
                            }
                        });
                    }
                }
            }.start();
        } else {
            quickInstallSwitch.setChecked(false);
            ToastUtils.showToast("关闭快速安装功能");
            prefs.edit().putBoolean("download_finish_quick_install", quickInstallSwitch.isChecked()).apply();
            AppSettings.downloadFinishQuickInstall = quickInstallSwitch.isChecked();
        }
    }


    //缓存方法

    public String getCacheSizeText() {
        // Walks the whole cache folder on the calling thread and formats its total size for the
        // label.
        return "当前缓存：" + FormatUtils.formatFileSize(FileUtils.getFolderSize(new File(AppSettings.cacheDir)));
    }

    public void refreshCacheSize() {

        // The folder walk runs on the io scheduler, so opening the screen does not block on it;
        // the label itself is set on the main thread.
        Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                subscriber.onNext(getCacheSizeText());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {

                    @Override
                    public void call(String text) {
                        cacheText.setText(getCacheSizeText());
                    }
                });


    }

    /**
     * Copies the current AppSettings values into the views. It runs after initViews because it
     * needs the views found there.
     */
    private void syncSwitches() {
        downloadWifiSwitch.setChecked(AppSettings.downloadJustInWifi);
        gprsTipSwitch.setChecked(AppSettings.downloadTipInGprs);
        quickInstallSwitch.setChecked(AppSettings.downloadFinishQuickInstall);
        autoUpdateWifiSwitch.setChecked(AppSettings.updateAutoJustInWifi);
        autoInstallSwitch.setChecked(AppSettings.getAutoInstall());
        deletePackageSwitch.setChecked(AppSettings.installationDeletePackage);
        gifNotifySwitch.setChecked(AppSettings.notifyGif);
        updateNotifySwitch.setChecked(AppSettings.notifyUpdate);
        fileNotifySwitch.setChecked(AppSettings.fileUpdate);
        installLocationText.setText(AppSettings.apkDir);
        downloadCountText.setText(AppSettings.maxDownloadCount + "");

        refreshCacheSize();

        AppInitializer.setMessageHandlerEnabled(AppSettings.notifyGif);
    }

    @Override
    protected void onDestroy() {
        // Removes a clear task that is still pending, so it cannot touch views after destruction;
        // the handler is then dropped.
        handler.removeCallbacks(clearCacheTask);
        handler = null;
        super.onDestroy();
    }

    static class UiHandler extends Handler {
    }


}
