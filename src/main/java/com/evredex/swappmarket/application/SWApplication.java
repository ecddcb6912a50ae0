/*
 * An Application subclass that publishes its context and itself through static fields. Only in the
 * main process does it run startup work: analytics and image loader initialization, a background
 * thread that loads settings and then calls AppRuntime.initServices, and a reflective heap tuning
 * step. The main process is recognized by comparing the current process name with the package
 * name.
 */
package com.evredex.swappmarket.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.evredex.swappmarket.analytics.AppInitializer;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.event.MarketEventListener;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.Logger;

import java.lang.reflect.Method;

public class SWApplication extends Application {

	/**
	 * Both statics are set in initProcess in every process, before the main-process check.
	 */
	public static Context appContext;
	public static SWApplication instance;

	public static Context getAppContext() {
		return appContext;
	}

	public static SWApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Logger.startTimer();

		initProcess();

	}

	/**
	 * 应用终止，不是生命周期中的方法
	 */
	@Override
	public void onTerminate() {
        super.onTerminate();
		// Undoes the MarketEventListener registration made by AppRuntime's io-thread task.
		MarketEventListener.getInstance().unregister();
	}

	@SuppressWarnings("deprecation")
	private static String getProcessName(Context appContext) {
		int pid = android.os.Process.myPid();
		String manager = Context.ACTIVITY_SERVICE;
		ActivityManager activityManager = (ActivityManager) appContext.getSystemService(manager);
		// Matches this process id against the running processes. When no entry matches, the empty
		// result never equals the package name, so initProcess skips initialization.
		for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
			if (process.pid == pid)
				return process.processName;
		}
		return "";
	}

	/**
	 * 主线程进行初始化操作，只在主进程中执行。
	 */
	public void initProcess() {
		appContext = getApplicationContext();
		instance = this;

		String packageName = getPackageName();
		String processName = getProcessName(getAppContext());
		// Only the process whose name equals the package name runs the setup below; other
		// processes just get the static context and instance.
		if (packageName.equals(processName)) {
            Logger.logError("当前进程" + getProcessName(getAppContext()));
            AppInitializer.init();
			ImageUtil.init(getAppContext());
			initInBackground();

			optimizeHeap();

			if (AppSettings.updateAutoJustInWifi) {
			}
		}
	}

	private void initInBackground() {
		// 开个另外的线程,加载设置和初始化服务
		new Thread(new Runnable() {

			@Override
			public void run() {
				// 设置为后台优先级
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

				// Settings are loaded before initServices on this same thread, so the io-thread
				// setup sees loaded AppSettings values such as maxDownloadCount.
				AppSettings.loadSettings(getApplicationContext());
				AppInitializer.setMessageHandlerEnabled(AppSettings.notifyGif);
				//初始化bus和各种数据库dao管理(在子线程的handler中)
				AppRuntime.getInstance().initServices();
            }
        }).start();

	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed here, before onCreate, so classes in secondary dex files can load
        // during startup.
        MultiDex.install(this);
    }

	public void optimizeHeap() {
		Class cl = null;
		try {
			// Reflectively calls VMRuntime.getRuntime().setTargetHeapUtilization(0.75f). If these
			// members are absent, the exception is logged and startup continues.
			cl = getClass().getClassLoader().loadClass("dalvik.system.VMRuntime");
			Method getVMRuntime = cl.getMethod("getRuntime");
			getVMRuntime.setAccessible(true);
			Object vmRuntime = getVMRuntime.invoke(cl);
			Method setTargetHeapUtilization = vmRuntime.getClass().getMethod("setTargetHeapUtilization", float.class);
			setTargetHeapUtilization.setAccessible(true);
			setTargetHeapUtilization.invoke(vmRuntime, 0.75f);
			Logger.logDebug("已优化Dalvik虚拟机的堆内存分配!");
		} catch (Exception e) {
			Logger.logError(e.getMessage());
		}
	}
}
