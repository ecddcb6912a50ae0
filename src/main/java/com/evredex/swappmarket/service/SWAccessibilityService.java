package com.evredex.swappmarket.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.evredex.swappmarket.download.AutoInstallHelper;
import com.evredex.swappmarket.utils.Logger;

import java.util.List;

/**
 * Auto install / uninstall. AutoInstallHelper broadcasts com.evredex.autoinstall before it opens
 * the system installer or uninstaller; for a limited time afterwards this service clicks through
 * the system package installer's buttons (install, next, done / OK, uninstall), found by their
 * exact texts. The finish broadcasts shorten that time to a few seconds, enough to close the
 * result screen.
 */
public class SWAccessibilityService extends AccessibilityService {

    private static final String TAG = "SWAccessibilityService";

    private static final int MODE_NONE = 0;
    private static final int MODE_INSTALL = 1;
    private static final int MODE_UNINSTALL = 2;

    private static final long INSTALL_WINDOW_MS = 5 * 60 * 1000;
    private static final long UNINSTALL_WINDOW_MS = 2 * 60 * 1000;
    private static final long FINISH_WINDOW_MS = 10 * 1000;
    /**
     * Content-change events come in bursts; one click per burst is enough.
     */
    private static final long CLICK_INTERVAL_MS = 500;
    /**
     * How far up from a matching text a clickable button is looked for.
     */
    private static final int MAX_PARENT_DEPTH = 2;

    /**
     * Installer buttons in the order they are tried: install first, done last.
     */
    private static final String[] INSTALL_TEXTS = {"安装", "继续安装", "下一步", "完成", "确定",
            "Install", "Next", "Done", "OK"};
    private static final String[] UNINSTALL_TEXTS = {"卸载", "确定", "Uninstall", "OK"};

    private static volatile int mode = MODE_NONE;
    private static volatile long deadline;
    private static volatile String currentPackage;

    private long lastClickTime;

    private final BroadcastReceiver autoInstallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra(AutoInstallHelper.EXTRA_TYPE);
            long now = SystemClock.elapsedRealtime();
            if (AutoInstallHelper.TYPE_INSTALL.equals(type)) {
                mode = MODE_INSTALL;
                deadline = now + INSTALL_WINDOW_MS;
            } else if (AutoInstallHelper.TYPE_UNINSTALL.equals(type)) {
                mode = MODE_UNINSTALL;
                deadline = now + UNINSTALL_WINDOW_MS;
            } else if (AutoInstallHelper.TYPE_INSTALL_FINISH.equals(type)
                    || AutoInstallHelper.TYPE_UNINSTALL_FINISH.equals(type)) {
                deadline = Math.min(deadline, now + FINISH_WINDOW_MS);
            }
            Logger.logDebugWithTag(TAG, "autoinstall " + type);
        }
    };

    /**
     * True when the last accessibility event came from this package.
     */
    public static boolean isCurrentPackage(String packageName) {
        return packageName != null && packageName.equals(currentPackage);
    }

    /**
     * Stops clicking until the next install or uninstall broadcast.
     */
    public static void resetMode() {
        mode = MODE_NONE;
        deadline = 0;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        registerReceiver(autoInstallReceiver, new IntentFilter(AutoInstallHelper.ACTION_AUTOINSTALL));
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(autoInstallReceiver);
        } catch (IllegalArgumentException e) {
            // never registered
        }
        resetMode();
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        CharSequence packageName = event.getPackageName();
        if (packageName != null) {
            currentPackage = packageName.toString();
        }
        int eventType = event.getEventType();
        if (eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && eventType != AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            return;
        }
        if (mode == MODE_NONE) {
            return;
        }
        if (SystemClock.elapsedRealtime() > deadline) {
            resetMode();
            return;
        }
        if (packageName == null || !isInstallerPackage(packageName.toString())) {
            return;
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        AccessibilityNodeInfo root = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            root = getRootInActiveWindow();
        }
        if (root == null) {
            root = event.getSource();
        }
        if (root == null) {
            return;
        }
        String[] texts = mode == MODE_INSTALL ? INSTALL_TEXTS : UNINSTALL_TEXTS;
        for (String text : texts) {
            if (clickByText(root, text)) {
                lastClickTime = SystemClock.elapsedRealtime();
                AutoInstallHelper.incrementClickCount();
                Logger.logDebugWithTag(TAG, "clicked " + text);
                break;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    /**
     * The system installer on stock and vendor builds (com.android.packageinstaller,
     * com.google.android.packageinstaller and the like).
     */
    private static boolean isInstallerPackage(String packageName) {
        return packageName.toLowerCase().contains("packageinstaller");
    }

    /**
     * Clicks the first enabled node whose whole text is the given text (not a substring match),
     * or its clickable parent or grandparent.
     */
    private static boolean clickByText(AccessibilityNodeInfo root, String text) {
        List<AccessibilityNodeInfo> nodes = root.findAccessibilityNodeInfosByText(text);
        if (nodes == null) {
            return false;
        }
        for (AccessibilityNodeInfo node : nodes) {
            CharSequence nodeText = node.getText();
            if (nodeText == null || !text.equalsIgnoreCase(nodeText.toString().trim()) || !node.isEnabled()) {
                continue;
            }
            AccessibilityNodeInfo target = node;
            int depth = 0;
            while (target != null && !target.isClickable() && depth < MAX_PARENT_DEPTH) {
                target = target.getParent();
                depth++;
            }
            if (target == null || !target.isClickable()) {
                continue;
            }
            if (target.isEnabled()
                    && target.performAction(AccessibilityNodeInfo.ACTION_CLICK)) {
                return true;
            }
        }
        return false;
    }
}
