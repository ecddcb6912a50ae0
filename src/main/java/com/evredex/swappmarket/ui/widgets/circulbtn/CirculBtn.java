/*
 * Works as a single app button that shows download, update, install, open, waiting or retry, and
 * swaps to a round progress bar while a download runs. bind resolves the app: it prefers a stored
 * download record for the package and version, and otherwise picks the label from the update
 * store, the app's own flags, the cached install record and the packages on the device.
 * refreshState maps the record's state onto the label, the progress bar and the optional hint and
 * speed views. Event bus subscriptions keep the button current as packages change or progress
 * arrives, and a click dispatches on the visible label and the record's state.
 */
package com.evredex.swappmarket.ui.widgets.circulbtn;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.download.DownloadManager;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.download.InstallSupport;
import com.evredex.swappmarket.download.InstalledAppSupport;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.installed.api.AppInfoDao;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.PackageChangeEvent;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.PackageUtils;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.utils.StateDrawableUtil;
import com.evredex.swappmarket.utils.ToastUtils;

import de.greenrobot.event.ThreadMode;

public class CirculBtn extends RelativeLayout implements View.OnClickListener {
    /**
     * One lock shared by every instance, held while refreshState restarts a failed download
     * record.
     */
    public static final Object LOCK = new Object();
    /**
     * Queried by task key and by file name for a saved download record; bind fills this field and
     * the three below, so they stay null until bind runs.
     */
    AppInfoDao downloadManager;
    UpdateAppSupport installedAppManager;
    InstalledAppSupport localAppManager;
    InstallSupport installer;
    private TextView buttonText;
    private RoundProgressBar progressBar;
    /**
     * Field initializers run after the RelativeLayout constructor, so getContext() is already set;
     * each instance builds its own state drawables.
     */
    private final Drawable downloadBackground = StateDrawableUtil.createStateDrawable(getContext(), R.drawable.btn_download_state_selector);
    private final Drawable updateBackground = StateDrawableUtil.createStateDrawable(getContext(), R.drawable.btn_update_state_selector);
    private final Drawable errorBackground = StateDrawableUtil.createStateDrawable(getContext(), R.drawable.btn_error_state_selector);
    private final Drawable installBackground = StateDrawableUtil.createStateDrawable(getContext(), R.drawable.btn_install_state_selector);
    private final Drawable uninstallBackground = StateDrawableUtil.createStateDrawable(getContext(), R.drawable.btn_unistall_state_selector);
    private boolean ignoreUpdate;
    /**
     * Current download record, replaced by bind and by each matching progress event; packageName
     * and versionCode identify the app that was bound.
     */
    DownloadAppInfo appInfo = null;
    String packageName = null;
    int versionCode = 0;
    private String defaultHintText;
    private int defaultHintColor;
    private TextView hintText;
    /**
     * Optional views owned by the surrounding layout and set through the bind variants; every use
     * checks them for null.
     */
    private TextView speedText = null;


    public CirculBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CirculBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public CirculBtn(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflates the text and progress children; applyState and the progress calls need them in
        // place.
        LayoutInflater.from(context).inflate(R.layout.layout_download_btn, this, true);
        buttonText = (TextView) findViewById(R.id.textView);
        progressBar = (RoundProgressBar) findViewById(R.id.roundProgressBar);
        setOnClickListener(this);
    }

    /**
     * Runs on the main thread at priority 100; events for other packages, or arriving before a
     * package is bound, are ignored.
     */
    @de.greenrobot.event.Subscribe(threadMode = ThreadMode.MainThread, priority = 100)
    public void onPackageChangeEvent(PackageChangeEvent event) {
        int action = event.action;
        Logger.logDebug("收到安装卸载事件 this.packageName = " + packageName);
        if (packageName != null && !"".equals(packageName)) {
            if (event.matchesPackage(packageName)) {

                // 0：已安装，1：已卸载
                if (action == 0) {
                    applyState(R.string.open, true);
                } else {
                    // Any action other than 0 or 1 leaves the label unchanged. After an uninstall,
                    // the button offers update while the update store still lists the package, and
                    // download otherwise.
                    if (action == 1) {
                        if (AppRuntime.getUpdateStore().findByName(packageName) != null) {
                            applyState(R.string.update, true);
                        } else {
                            applyState(R.string.download, true);
                        }
                    }
                }
            }
        }
    }

    @de.greenrobot.event.Subscribe(threadMode = ThreadMode.MainThread, priority = 100)
    public void onDownloadProgressEvent(AppMatch appMatch) {
        // Progress events are dropped until bind has set a record and a package. A matching event
        // swaps in the event's record and refreshes with toasts allowed, so a failure reported
        // this way shows a toast.
        if (appInfo == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        if (!appMatch.matchesPackage(packageName)) return;
        appInfo = appMatch.getApp();
        refreshState(false);
    }

    /**
     * The speed and hint views must be set before bind, because bind and refreshState already hide
     * the speed text and reset the hint.
     */
    public void bindWithSpeed(AppBaseInfo appInfo, TextView speedView) {
        setSpeedTextView(speedView);
        bind(appInfo);
    }

    public void bindWithSpeedAndHint(AppBaseInfo appInfo, TextView speedView, TextView hintTextView) {
        setSpeedTextView(speedView);
        setHintTextView(hintTextView);
        bind(appInfo);
    }

    /**
     * Collaborators are fetched again on every bind, so a reused view reads the current stores.
     */
    public void bind(AppBaseInfo appInfo) {

        downloadManager = AppRuntime.getCacheStore();
        installedAppManager = AppRuntime.getUpdateStore();
        localAppManager = AppRuntime.getConfigCache();
        installer = InstallSupport.getInstance();
        Logger.logNullAppInfo(appInfo);
        setOnClickListener(this);

        // 如果downloadAppInfo为空，直接显示为"下载"
        if (appInfo == null) {
            // A null app leaves the button showing download, with the click listener removed and
            // the subscription dropped; the next onLayout restores the listener, and a click then
            // returns early on the null record.
            applyState(R.string.download, true);
            Logger.logError("appInfo 为空，不能初始化");
            this.appInfo = null;
            this.packageName = null;
            this.versionCode = 0;
            EventBusUtil.unregister(this);
            setOnClickListener(null);
            return;
        }
        hideSpeedText();
        this.packageName = appInfo.getPackageName();
        this.versionCode = appInfo.getVersionCode();
        // The key combines package and version, so a stored record for another version does not
        // match.
        this.appInfo = downloadManager.findByPackageName(DownloadUtils.formatTaskKey(packageName, versionCode));

        // A stored record takes priority: its size becomes the progress maximum and its state
        // decides the label.
        if (this.appInfo != null) {
            progressBar.setMax(this.appInfo.getAppSize());
            refreshState(true);
        } else {
            if (appInfo instanceof DownloadAppInfo) {
                this.appInfo = (DownloadAppInfo) appInfo;
            } else {
                this.appInfo = new DownloadAppInfo(appInfo);
            }

            progressBar.setMax(appInfo.getAppSize());
            // The checks run in a fixed order, and the first match sets the label and returns: an
            // update store entry, then the notify or paused flags, then a cached install record
            // with a lower version, then the package being on the device. These returns skip
            // register() and refreshState below; subscription then comes from onAttachedToWindow
            // or onLayout.
            if (installedAppManager.findByName(packageName) != null) {
                applyState(R.string.update, true);
                return;
            }
            if (this.appInfo.isNotifyEnabled() || this.appInfo.isPaused()) {
                applyState(R.string.update, true);
                return;
            }
            InstallAppInfo installAppInfo = localAppManager.findByName(packageName);
            if (installAppInfo != null) {
                // For example, a cached version 3 against a bound version 5 gives update, while a
                // cached version 5 falls through to the installed check.
                if (installAppInfo.getVersionCode() < versionCode) {
                    this.appInfo.setWifi(true);
                    applyState(R.string.update, true);
                    return;
                }
                if (AppUtils.isAppInstalled(getContext(), packageName)) {
                    applyState(R.string.open, true);
                    return;
                }
            } else if (AppUtils.isAppInstalled(getContext(), packageName)) {
                if (PackageUtils.getVersionCode(SWApplication.getAppContext(), packageName) < versionCode) {
                    this.appInfo.setWifi(true);
                    applyState(R.string.update, true);
                    return;
                }
                applyState(R.string.open, true);
                return;
            }
            // Fallback label, also reached when a cached record exists but the package is not on
            // the device; the refreshState call below may then replace it from the record's state.
            applyState(R.string.download, true);
        }
        register();
        refreshState(true);
    }

    /**
     * With justRefreshStatus true the failure toasts are suppressed; bind passes true and progress
     * events pass false. A record in an unknown state leaves the current label untouched.
     */
    void refreshState(boolean justRefreshStatus) {
        if (appInfo == null) {
            Logger.logError("下载参数未初始化");
            return;
        }
        // Every refresh starts by resetting the hint and hiding the speed text; the progress
        // states turn the speed view back on through setSpeed.
        clearHint();
        if (appInfo.isStateInit()) {
            if (appInfo.isNotifyEnabled() || appInfo.isPaused()) {
                applyState(R.string.update, true);
            } else {
                applyState(R.string.download, true);
            }
            // When a record saved under this file name exists and has failed, the download is
            // restarted after setFourG(false), inside the shared lock so that instances run this
            // check one at a time.
            if (downloadManager.findByPackageName(appInfo.getFileName()) != null) {
                synchronized (LOCK) {
                    // 改WiFi下续载
                    if (appInfo.isFailed()) {
                        appInfo.setFourG(false);
                        DownloadUtils.downloadAppWithTrafficCheck(appInfo, getContext());
                    }
                }
            }
        } else if (appInfo.isStateWaiting()) {
            applyState(R.string.download_waiting, true);
        } else if (!appInfo.isStateUnknown()) {
            if (appInfo.isStateDownloading()) {
                // Downloading shows the progress bar; starting and paused both show resume and
                // differ only in the icon.
                showPause();
            } else if (appInfo.isStateStarting()) {
                showResume(false);
            } else if (appInfo.isStatePaused()) {
                showResume(true);
            } else if (appInfo.isStateFailed() || appInfo.isStateError()) {
                applyState(R.string.download_retry, true);
                // The retry label is always applied, but the toast appears only on event-driven
                // refreshes, worded by whether a network is available.
                if (!justRefreshStatus) {
                    if (NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                        ToastUtils.showToast("下载异常，请稍后再试");
                    } else {
                        ToastUtils.showToast("网络异常，请稍后再试");
                    }
                }
                showError();
            } else if (appInfo.isStateCompleted()) {
                applyState(R.string.install, true);
            } else if (appInfo.isStateInstalling()) {
                // Installing keeps the button disabled, labelled as updating when the notify or
                // paused flags are set.
                if (appInfo.isNotifyEnabled() || appInfo.isPaused()) {
                    applyState(R.string.updating, false);
                } else {
                    applyState(R.string.installing, false);
                }
            } else if (appInfo.isStateInstallError()) {
                applyState(R.string.download, true);
            } else if (appInfo.isStateInstalled()) {
                // A record marked installed whose package is gone from the device is reset and the
                // label is left as it was; otherwise the device's version code chooses update or
                // open.
                if (!AppUtils.isAppInstalled(getContext(), packageName)) {
                    appInfo.forceReset();
                } else if (PackageUtils.getVersionCode(SWApplication.getAppContext(), appInfo.getPackageName()) < versionCode) {
                    applyState(R.string.update, true);
                    appInfo.setWifi(true);
                } else {
                    applyState(R.string.open, true);
                }
            } else if (appInfo.isStateDeleting()) {
                if (appInfo.isNotifyEnabled() || appInfo.isPaused()) {
                    applyState(R.string.update, true);
                } else {
                    if (AppUtils.isAppInstalled(getContext(), packageName)) {
                        applyState(R.string.open, true);
                    } else {
                        applyState(R.string.download, true);
                    }
                }
            } else {
                applyState(R.string.download, true);
            }
        }
    }

    public void setSpeedTextView(TextView speedText) {
        this.speedText = speedText;
    }

    public void setSpeed(String speed) {
        if (speedText != null) {
            // A null or empty speed clears and hides the view; INVISIBLE keeps its space, so the
            // row does not shift.
            if (TextUtils.isEmpty(speed)) {
                speedText.setText("");
                hideSpeedText();
            } else {

                showSpeedText();
                speedText.setText(speed);
            }
        }
    }

    public void showSpeedText() {
        if (speedText != null) {
            speedText.setVisibility(View.VISIBLE);
        }
    }

    public void hideSpeedText() {
        if (speedText != null) {
            speedText.setVisibility(View.INVISIBLE);
        }
    }

    public void setButtonEnabled(boolean enable) {
        buttonText.setEnabled(enable);
    }

    /**
     * Sets the text, colour and background for a label, then shows the text over a hidden progress
     * bar. Only open uses grey text with the uninstall background, and labels not listed fall back
     * to the download background.
     */
    public void applyState(int textId, boolean enable) {
        buttonText.setTextColor(ResourceUtils.getColor(R.color.text_color_white));
        buttonText.setText(textId);

        if (textId == R.string.download_waiting) {
            buttonText.setBackgroundDrawable(downloadBackground);
            // For the waiting label, when canAcceptTask() is false the method returns before
            // showing the text, hiding progress or setting enabled, so the earlier visibility
            // stays. This path reads appInfo's name, so it needs a bound record.
            if (!DownloadManager.getInstance().canAcceptTask()) {
                Logger.logDebug(appInfo.getName() + "不需要等待，直接可以下载");
                return;
            }
        } else if (textId == R.string.download_error || textId == R.string.download_retry) {
            buttonText.setBackgroundDrawable(errorBackground);
        } else if (textId == R.string.open) {
            buttonText.setTextColor(ResourceUtils.getColor(R.color.text_color_grey6));
            buttonText.setBackgroundDrawable(uninstallBackground);
        } else if (textId == R.string.install || textId == R.string.installing) {
            buttonText.setBackgroundDrawable(installBackground);
        } else if (textId == R.string.update || textId == R.string.updating) {
            buttonText.setBackgroundDrawable(updateBackground);
        } else {
            buttonText.setBackgroundDrawable(downloadBackground);
        }

        showButton();
        hideProgress();

        buttonText.setEnabled(enable);
    }

    /**
     * The pause label is set even though the text is hidden, because performAction reads the label
     * text to choose pausing on the next click.
     */
    public void showPause() {
        showProgress();
        hideButton();
        if (appInfo != null) {
            setSpeed(appInfo.getSpeedText());
            buttonText.setText(R.string.download_pause);
            // updateProgress also moves the progress bar into its two-bar icon state and redraws
            // it.
            progressBar.updateProgress(appInfo.getAppSize(), appInfo.getDownloadedBytes());
        }
    }

    /**
     * Needs a bound record, since appInfo is read without a null check. setProgress does not
     * redraw; the showPlay or showPausing call that follows invalidates.
     */
    public void showResume(boolean isPaused) {
        buttonText.setText(R.string.download_resume);

        showProgress();
        hideButton();

        progressBar.setProgress(appInfo.getDownloadedBytes());
        if (appInfo.isStatePaused() || isPaused) {
            progressBar.showPlay();
            // The paused speed text appears only while AppRuntime's device info reports available.
            if (AppRuntime.getDeviceInfo().available) {
                setSpeed("已暂停");
            }

        } else {
            progressBar.showPausing();
        }
    }

    /**
     * The hint's text and colour at this moment become its default; a null view keeps any earlier
     * hint view.
     */
    public void setHintTextView(TextView hintText) {
        if (hintText != null) {
            this.hintText = hintText;
            defaultHintText = this.hintText.getText().toString();
            defaultHintColor = hintText.getCurrentTextColor();
        }
    }

    public void showError() {
        if (hintText != null) {
            // Shows the hint wording when device info is not available or no network is reachable,
            // and the general download error otherwise, both in red with an error icon on the
            // left.
            if (!AppRuntime.getInstance().getDeviceInfo().available || !NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())) {
                hintText.setText(ResourceUtils.getString(R.string.download_error_hint));
            } else {
                hintText.setText(ResourceUtils.getString(R.string.download_error));
            }
            hintText.setTextColor(ResourceUtils.getColor(R.color.mred));
            hintText.setCompoundDrawablePadding(DimenUtil.dp2px(7.0F));
            hintText.setCompoundDrawables(ResourceUtils.getDrawable(R.mipmap.app_error), null, null, null);
        }
        hideSpeedText();
    }

    public void clearHint() {
        if (hintText != null) {
            // Restores the saved text but applies grey9 as the colour.
            hintText.setText(defaultHintText);
            hintText.setTextColor(ResourceUtils.getColor(R.color.text_color_grey9));
            hintText.setCompoundDrawablePadding(0);
            hintText.setCompoundDrawables(null, null, null, null);
        }
        hideSpeedText();
    }

    @Override
    public void onClick(View v) {
        performAction(appInfo, getContext());
    }

    /**
     * Branches are tested in order and the first match acts, mixing the visible label with the
     * record's state. For example, a download label on a downloading record passes every earlier
     * test and pauses. A starting record only shows a toast, and the install label does nothing
     * unless the record is completed or in install error.
     */
    public void performAction(DownloadAppInfo mainApp, Context context) {
        if (mainApp == null) {
            Logger.logError("downloadAppInfo 为空，不能执行下载动作");
            return;
        }
        String text = buttonText.getText().toString();

        if (mainApp.isStateStarting()) {
            ToastUtils.showToast("暂停中...");
        } else if (text.equals(getContext().getString(R.string.open))) {

            AppUtils.launchApp(packageName, getContext());
        } else if (mainApp.isStateInstalled() && !mainApp.isPaused()
                && !mainApp.isNotifyEnabled()) {
            // 如果子程已安装
            AppUtils.launchApp(packageName, getContext());
        } else if (text.equals(getContext().getString(R.string.install))) {

            if (mainApp.isStateCompleted() || mainApp.isStateInstallError()) {
                Logger.logDebug("app=" + "点击安装下载");
                // 如果程序是自己，设为可见
                if (AppUtils.isOwnPackage(packageName)) {
                    mainApp.setVisible(true);
                }
                // 安装
                installer.updateStatus(packageName, versionCode);
            } else {
                Logger.logError("安装过程出错");
                return;
            }
        } else if (text.equals(getContext().getString(R.string.download_retry))
                || mainApp.isStatePaused()
                || mainApp.isStateFailed()
                || mainApp.isStateError()) {//重新下载或继续说载
            DownloadUtils.downloadAppWithTrafficCheck(mainApp, context);
        } else if (text.equals(getContext().getString(R.string.download_pause))
                || mainApp.isStateDownloading()) {
            DownloadUtils.pauseDownload(mainApp.getFileName());
        } else if (text.equals(getContext().getString(R.string.download_waiting))
                || mainApp.isStateWaiting()) {
            // 等待中，不做处理
        } else if (text.equals(getContext().getString(R.string.download))
                || mainApp.isStateInit()
                || text.equals(getContext().getString(R.string.update))) {

            // From the download or update label, a completed record goes to install instead of
            // downloading again.
            if (mainApp.isStateCompleted()) {
                installer.updateStatus(packageName, versionCode);
            } else {
                DownloadUtils.downloadAppWithTrafficCheck(mainApp, context);
            }
        }
    }


    /**
     * Only GONE is switched back, so INVISIBLE text stays invisible; hideButton likewise hides
     * only VISIBLE text.
     */
    public void showButton() {
        if (buttonText.getVisibility() == View.GONE) {
            buttonText.setVisibility(View.VISIBLE);
        }
    }

    public void hideButton() {
        if (buttonText.getVisibility() == View.VISIBLE) {
            buttonText.setVisibility(View.GONE);
        }
    }


    public void setIgnoreUpdate(boolean ignoreUpdate) {
        this.ignoreUpdate = ignoreUpdate;
    }


    public void showProgress() {
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgress() {
        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Subscribes and restores the click listener on every layout pass, which brings back the
     * listener that a null bind removed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        register();
        this.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        register();
    }

    /**
     * Detaching ends the subscription; attaching or the next layout starts it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregister();
    }


    public void release() {
        unregister();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // release also runs when the view is finalized.
        release();
    }


    private void register() {
        EventBusUtil.register(this);
    }

    private void unregister() {
        EventBusUtil.unregister(this);
    }
}
