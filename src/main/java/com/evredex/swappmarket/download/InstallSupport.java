/*
 * Installs finished downloads and uninstalls packages through ApkManager, from one lazily created
 * instance. install skips hidden entries, then either runs a root install on a background thread
 * when quick install is on, or opens an install intent; both paths pass checkInstallFiles first.
 * checkInstallFiles needs the APK at getDisplayName to exist and match its MD5; otherwise it
 * removes the task from the scheduler, resets or fails the entry and reports it. updateStatus
 * finds an entry by its package-version key and hands it to install.
 */
package com.evredex.swappmarket.download;

import android.content.ActivityNotFoundException;
import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.installed.api.TaskNameDao;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.swappmarket.utils.ApkManager;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;

import java.io.File;

public class InstallSupport implements TaskNameDao {

	private static final String TAG = "InstallSupport";
	private static final int INSTALL_MODE = 2;
	private DownloadAppManager downloadAppManager = DownloadAppManager.getInstance();
	private InstalledAppSupport installedAppSupport = InstalledAppSupport.getInstance();

	/** 使用静态内部类对Singleton进行lazy初始化 */
	public static final InstallSupport getInstance(){
		// The holder class loads on the first call, so the instance and its two manager fields are
		// created then.
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * 静态内部类，用于Singleton进行lazy初始化
	 * Singleton Holder Style
	 */
	private static class SingletonHolder{
		public static final InstallSupport INSTANCE = new InstallSupport();
	}
	
	/**
	 * 安装应用
	 */
	public void install(final DownloadAppInfo downloadAppInfo) {
		if (downloadAppInfo == null) {
			Logger.logErrorWithTag(TAG, "downloadAppInfo为空，无法安装");
			return;
		} else {
			// Hidden entries return without logging.
			if (!downloadAppInfo.isVisible()) {
				return;
			}
		}
		if (AppSettings.getDownloadFinishQuickInstall()) {
			// State 10 is set before the thread starts, so the file check and root install run
			// after the caller returns.
			downloadAppInfo.setDownloadState(10);
			new Thread() {
				@Override
				public void run() {
					if (checkInstallFiles(downloadAppInfo)) {
						ApkManager.installApkAsRoot(downloadAppInfo.getDisplayName());
					}
					super.run();
				}
			}.start();
		} else if (checkInstallFiles(downloadAppInfo)) {
			try {
				// The intent path runs on the calling thread; if no activity handles it, the task
				// is removed, the entry set to state 6 and its APK deleted.
				ApkManager.installApkByIntent(downloadAppInfo.getDisplayName());
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				AppRuntime.getTaskScheduler().remove(downloadAppInfo);
				downloadAppInfo.setSavePath("安装异常");
				downloadAppInfo.setDownloadState(6);

				DownloadUtils.deleteApkFile(downloadAppInfo);
				LogReporter.reportCustom(downloadAppInfo, 5, 1, "安装异常 ActivityNotFoundException");
				
				Logger.logError(downloadAppInfo.getAppName() + "安装失败");
			}
		}
	}

	/**
	 * 根据包名和版本号查找下载信息并安装
	 */
	@Override
	public void updateStatus(String packageName, int versionCode) {
		// Rejects empty or null package names, versionCode 0 and values below -1, so -1 and
		// positive codes pass.
		if ("".equals(packageName) || packageName == null || (versionCode == 0 || versionCode < -1)) {
			Logger.logErrorWithTag(TAG, "参数不合法，无法安装");
			return;
		}
		// Example: package "a.b" with version 3 is looked up as "a.b-3".
		DownloadAppInfo downloadAppInfo = downloadAppManager.findByPackageName(DownloadUtils.formatTaskKey(packageName, versionCode));
		if (downloadAppInfo == null) {
			Logger.logErrorWithTag(TAG, "downloadAppInfo为空，无法安装");
			return;
		}
		install(downloadAppInfo);
	}

	@Override
	public void removeByName(String packageName) {
		if (packageName == null) {
			Logger.logErrorWithTag(TAG, "卸载出错，包名为空");
			return;
		}
		if (installedAppSupport.findByName(packageName) != null) {
		}
		// uninstallAsRoot chooses between a root uninstall and the system uninstall intent.
		if (AppSettings.uninstallAsRoot) {
			ApkManager.uninstallAsRoot(packageName);
		} else {
			ApkManager.uninstallByIntent(packageName);
		}

	}

	/**
	 * 检查安装文件，文件不存在则重置以便重新下载，文件不完整则标记失败并删除
	 * 
	 * @param downloadAppInfo 要安装的应用信息
	 * @return 验证通过返回 true，验证失败返回 false
	 */
	public boolean checkInstallFiles(DownloadAppInfo downloadAppInfo) {
		boolean isCheckOk = true;
		// A missing file removes the task, calls setFourG(true) and forceReset so the app can be
		// downloaded again, and reports it.
		if (!isApkPresent(downloadAppInfo)) {
			Logger.logErrorWithTag(TAG, downloadAppInfo.getName() + "无法安装,安装时未找到源文件!");
			ToastUtils.showToast("未找到安装包，重新加入下载队列");
			
			AppRuntime.getTaskScheduler().remove(downloadAppInfo);
			downloadAppInfo.setFourG(true);
			downloadAppInfo.forceReset();//重新下载
			
			LogReporter.reportCustom(downloadAppInfo, 5, 1, "未找到安装包，重新加入下载队列");
			isCheckOk = false;
		}
		// Checked only when the file exists; a mismatch resets progress, sets state 6, deletes the
		// file and reports the text stored in the save path.
		if (isCheckOk && !isFileComplete(downloadAppInfo)) {
			Logger.logErrorWithTag(TAG, downloadAppInfo.getName() + "无法安装,安装文件不完整!");
			AppRuntime.getTaskScheduler().remove(downloadAppInfo);
			downloadAppInfo.setSavePath("无法安装,安装文件不完整!");
			downloadAppInfo.resetProgress();
			downloadAppInfo.setDownloadState(6);
			
			DownloadUtils.deleteApkFile(downloadAppInfo);//删除文件
			
			LogReporter.reportCustom(downloadAppInfo, 5, 1, downloadAppInfo.getSavePath());
			isCheckOk = false;
		}
		return isCheckOk;
	}

	/** 检测Apk文件是否存在且不是目录 */
	private boolean isApkPresent(DownloadAppInfo downloadAppInfo) {
		boolean isOk = false;
		Logger.logDebugWithTag(TAG, "安装之前检查下载文件是否存在");
		if (TextUtils.isEmpty(downloadAppInfo.getDisplayName())) {
			Logger.logDebugWithTag(TAG, "downloadAppInfo.getPath(),下载路径为空" + downloadAppInfo.getDisplayName());
		} else {
			File file = new File(downloadAppInfo.getDisplayName());
			// The directory and existence checks decide the result; a directory or an absent path
			// leaves isOk false.
			if (file == null || file.isDirectory() || !file.exists()) {
				
			} else {
				isOk = true;
			}
		}
		return isOk;
	}

	/** 检测文件是否完整 */
	private boolean isFileComplete(DownloadAppInfo downloadAppInfo) {
		Logger.logDebugWithTag(TAG, "安装之前检查下载文件是否完整");
		if (downloadAppInfo == null) {
			return false;
		}
		// Completeness is judged by MD5 alone, so an entry with no expected MD5 passes.
		return DownloadUtils.checkMd5(downloadAppInfo);
	}

}
