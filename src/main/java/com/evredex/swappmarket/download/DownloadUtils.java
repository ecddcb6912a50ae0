/*
 * Drives app downloads through a shared download facade and a cache store. downloadApp validates
 * an info object, checks free space, moves it into the downloading list and queues it.
 * downloadAppWithTrafficCheck first asks for confirmation in a dialog when on mobile data.
 * installOrDownload and downloadAll decide for each app whether to hand a completed, full-length
 * file to InstallSupport or to start the traffic-checked download, while pauseDownload and
 * cancelDownload look up the entry by key, remove it from the scheduler and flag its listener
 * threads as stopped. Helpers cover field validation, MD5 comparison, free space, the stored
 * mobile-data prompt time and whether auto-reconnect is allowed.
 */
package com.evredex.swappmarket.download;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.BaseDialogFragment.DialogCallback;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.service.TetherService;
import com.evredex.swappmarket.ui.dialog.DataWarningDialog;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.StorageUtils;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class DownloadUtils {
	private static final String TAG = "DownloadUtils";
	/** 流量提示时间保存key */
	public static final String GPRS_TIP_TIME_KEY = "tip_in_grps_time";
	/**
	 * Taken once from AppRuntime when the class loads; downloadApp and cancelDownload use this
	 * field, while pauseDownload calls AppRuntime.getTaskScheduler() again.
	 */
	private static DownloadFacade downloader = AppRuntime.getTaskScheduler();

	/**
	 * 格式化下载标志,<br>
	 * 格式为packageName-versionCode
	 */
	public static String formatTaskKey(String key, int versionCode) {
		// Example: key "com.foo" with versionCode 7 gives "com.foo-7"; InstallSupport.updateStatus
		// builds its lookup key this way.
		return String.format("%s-%d", key, versionCode);
	}

	/**
	 * 应用下载,<br>
	 * 本方法不检查是否是3G，也不检查是否免流量
	 * @param appInfo 下载的应用信息
	 */
	public static void downloadApp(final DownloadAppInfo appInfo) {
		// 检测下载参数
		if (appInfo == null) {
			// The message always ends in "null" here; nothing is marked because there is no
			// object.
			Logger.logErrorWithTag(TAG, "downloadAppInfo 为空，不能开始下载" + appInfo);
			return;
		}

		// 判断将要下载的应用参数是否合法
		if(!isAppInfoValid(appInfo)){
			Logger.logErrorWithTag(TAG, "downloadAppInfo 参数不合法，不能开始下载" + appInfo);
			// For invalid fields the error text is stored through setSavePath and the state set to
			// 6 before returning, so the entry is marked rather than queued.
			appInfo.setSavePath("downloadAppInfo 参数不合法，不能开始下载");
			appInfo.setDownloadState(6);

			ToastUtils.showToast("下载异常");
			return;
		}
		
		//检查sdcard剩余空间是否够下本app
		if(!hasEnoughSpace(appInfo)){
			// Only the declared file size is compared with free space; the entry's state is left
			// unchanged when space is short.
			Logger.logErrorWithTag(TAG, "SD卡下载空间不足，无法下载");
			ToastUtils.showToast("下载空间剩余不足，无法下载");
			return;
		}
		
		// 只有不是等待状态时才加入下载中集合并更新状态
		if (!appInfo.isStateWaiting()) {
			//添加到下载中集合
			AppRuntime.getCacheStore().addToDownloadingList(appInfo);
			//从下载完成集合删除
			AppRuntime.getCacheStore().removeFromDownloadedList(appInfo);
			// The state is set to 12 and then to 1, so it ends at 1; an entry that is already
			// waiting skips the list moves and both updates.
			appInfo.setDownloadState(12);
			appInfo.setDownloadState(1);
		}

		// 将该应用加入下载队列
		downloader.clearQueue();
		// clearQueue runs right before every insert, including for an entry that was already
		// waiting.
		downloader.insert(appInfo);
	}

	/**
	 * 应用下载,<br>
	 * 本方法会检查是否是3G，是否免流量
	 * @param appInfo 下载的应用信息
	 * @param context 上下文对象
	 */
	public static void downloadAppWithTrafficCheck(final DownloadAppInfo appInfo, Context context){
		// The prompt appears only when all three hold: mobile data is connected, downloadTipInGprs
		// is on, and the tether service is not running; isTetherNotRunning also shows a toast when
		// it returns false.
		if(NetworkUtils.isMobileConnected(context) && AppSettings.downloadTipInGprs && isTetherNotRunning()){
			DataWarningDialog dialog = new DataWarningDialog();
			dialog.setCallback(new DialogCallback() {
				@Override
				public void onConfirm() {
					// On confirm the prompt time is saved first, then downloadApp starts the
					// download with no further traffic check.
					saveGprsTipTime();
					downloadApp(appInfo);
				}
			});
			// If the context is not a FragmentActivity, no dialog is shown and the method still
			// returns, so the download does not start.
			if(context instanceof FragmentActivity){
				dialog.show(((FragmentActivity)context).getSupportFragmentManager(), context.getClass().getSimpleName());
			}else{
				Logger.logError("不能弹出流量提示对话框，Context 不是 FragmentActivity 类型");
			}
			return;
		}
		
		downloadApp(appInfo);
	}
	
	/**
	 * 校验是否需要安装或下载。
	 * @param downloadAppInfo 需要下载或安装的应用对象。
	 * @param context 上下文对象
	 */
	public static void installOrDownload(DownloadAppInfo downloadAppInfo, Context context) {
		// The path comes from the passed object's getDisplayName before the cache lookup, so a
		// cached replacement is checked against the original's path.
		File file = new File(downloadAppInfo.getDisplayName());
		// The lookup key is getFileName; a cached entry, when found, replaces the argument so its
		// current state is used.
		DownloadAppInfo appDownload = AppRuntime.getCacheStore().findByPackageName(downloadAppInfo.getFileName());
		if (appDownload != null) {
			downloadAppInfo = appDownload;
		}
		// The install branch needs completed state, an existing file and an exact match between
		// its length and getFileSize; install then goes through updateStatus by package and
		// version, and only for visible entries.
		if (downloadAppInfo.isStateCompleted() && file.exists() && file.length() == downloadAppInfo.getFileSize()) {
			if ( downloadAppInfo.isVisible()) {
				InstallSupport.getInstance().updateStatus(downloadAppInfo.packageName, downloadAppInfo.versionCode);
			}
		} else if (downloadAppInfo.isStateInit() || downloadAppInfo.isStatePaused() || downloadAppInfo.isStateFailed() || downloadAppInfo.isStateError()) {
			// Init, paused, failed and error states restart the download; any other state, such as
			// a completed entry whose file is short, is left as it is here.
			DownloadUtils.downloadAppWithTrafficCheck(downloadAppInfo, context);
		}
	}

	/**
	 * 未完成且文件不完整时开始下载，否则去安装
	 */
	public static boolean downloadIfIncomplete(DownloadAppInfo downloadApp, Context context){
		File file = new File(downloadApp.getDisplayName());
        // Example: a non-completed entry whose file is 500 bytes against a fileSize of 1000 goes
        // to installOrDownload and returns true; a completed entry goes straight to install and
        // returns false, and checkInstallFiles then deals with a missing file.
        if (!downloadApp.isStateCompleted() && !(file.exists() && file.length() == downloadApp.getFileSize())) {
        	DownloadUtils.installOrDownload(downloadApp, context);
			return true;	
		}else{
			InstallSupport.getInstance().install(downloadApp);
		}
		return false;
	}
	
	/**
	 * 安装或下载,<br>
	 * 完成状态且文件完整的去安装. 把状态为初始,暂停,失败,错误的去下载.
	 */
	public static void downloadAll(List<UpgradeAppEntity> downloadList, Context context) {
		// 对于要更新的软件,如果软件是完成状态，则安装;否则下载
		if (downloadList != null) {
			// Each entity becomes a fresh model passed to installOrDownload, which may swap in the
			// cached entry; a null list does nothing.
			for (UpgradeAppEntity upgradeAppEntity : downloadList) {
				DownloadAppInfo downloadAppInfo = upgradeAppEntity.toModel();
				DownloadUtils.installOrDownload(downloadAppInfo, context);
			}
		}
	}
	
	/**
	 * 暂停下载
	 * 
	 * @param taskKey 暂停下载的任务key
	 */
	public static void pauseDownload(String taskKey) {
		if (TextUtils.isEmpty(taskKey)) {
			Logger.logDebugWithTag(TAG, "参数为空，无法暂停下载");
			return;
		}
		Logger.logDebugWithTag(TAG, String.format("准备暂停app下载. taskKey=%s", taskKey));
		DownloadAppInfo downloadAppInfo = AppRuntime.getCacheStore().findByPackageName(taskKey);
		// 判断参数正确性
		if (downloadAppInfo == null) {
			Logger.logErrorWithTag(TAG, String.format("无法暂停，找不到对应的downloadAppInfo. taskKey=%s", taskKey));
			return;
		}
		// 如果完成则直接返回
		if (downloadAppInfo.isStateCompleted()) {
			Logger.logDebugWithTag(TAG, "无法暂停，当前的状态是" + downloadAppInfo.getDownloadStateText());
			return;
		}
		// 从下载器中移除任务
		if (!AppRuntime.getTaskScheduler().remove(downloadAppInfo)) {
			// A failed scheduler removal is only logged; listeners are still stopped and the state
			// still changes.
			Logger.logWarnWithTag(TAG, "暂停下载任务失败");
		}
		if (!downloadAppInfo.listeners.isEmpty()) {
			Iterator<DownloadThreadInfo> it = downloadAppInfo.listeners.iterator();
			while (it.hasNext()) {
				DownloadThreadInfo downloadThreadInfo = it.next();
				// Each listener's stopped flag is set to true; no entries are removed from the
				// collection.
				downloadThreadInfo.stopped = true;
			}
		}
		// A downloading entry gets state 3; any other state that is not completed gets 4.
		if(downloadAppInfo.isStateDownloading()){
			downloadAppInfo.setDownloadState(3);
		}else{
			downloadAppInfo.setDownloadState(4);
		}
	}

	/**
	 * 取消下载
	 * 
	 * @param taskKey 取消下载的任务key
	 * @return 参数为空时返回false，否则返回true
	 */
	public static boolean cancelDownload(String taskKey, boolean isDeleteFile) {
		if (TextUtils.isEmpty(taskKey)) {
			Logger.logDebugWithTag(TAG, "参数为空，无法取消下载");
			return false;
		}

		Logger.logDebugWithTag(TAG, String.format("准备取消app下载. taskKey=%s", taskKey));
		DownloadAppInfo downloadAppInfo = AppRuntime.getCacheStore().findByPackageName(taskKey);
		if (downloadAppInfo == null) {
			Logger.logErrorWithTag(TAG, String.format("找不到对应的appdownload. taskKey=%s", taskKey));
			// A missing entry still returns true, so false comes only from an empty key.
			return true;
		}
		// 删除下载队列
		AppRuntime.getCacheStore().removeDownloadAppInfo(downloadAppInfo);
		// 从下载器中移除任务
		if (!downloader.remove(downloadAppInfo)) {
			Logger.logWarnWithTag(TAG, "删除下载任务失败");
		}
		// State 11 is set after removal from the cache and the scheduler and before the listeners
		// are stopped.
		downloadAppInfo.setDownloadState(11);
		if (!downloadAppInfo.listeners.isEmpty()) {
			Iterator<DownloadThreadInfo> it = downloadAppInfo.listeners.iterator();
			while (it.hasNext()) {
				DownloadThreadInfo downloadThreadInfo = it.next();
				downloadThreadInfo.stopped = true;
			}
		}
		// 是不是需要删除本地文件
		if (isDeleteFile) {
			deleteApkFile(downloadAppInfo);
		}

		return true;
	}

	/**
	 * 删除apk文件
	 */
	public static boolean deleteApkFile(DownloadAppInfo downloadAppInfo) {

		if (downloadAppInfo == null) {
			Logger.logErrorWithTag(TAG, "downloadAppInfo为null，无法删除apk文件");
			return false;
		}

		// Only the null check happens here; AppUtils does the deletion and gives the result.
		return AppUtils.deleteApkFile(downloadAppInfo);
	}

	public static boolean isAppInfoValid(DownloadAppInfo appInfo) {
		String fileName = appInfo.getDisplayName();
		String packageName = appInfo.getPackageName();
		String name = appInfo.getAppName();
		String title = appInfo.getName();
		int versionCode = appInfo.getVersionCode();

		// All four strings must be non-empty and versionCode must not be zero; negative version
		// codes pass.
		if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(packageName)
				||  TextUtils.isEmpty(name) || TextUtils.isEmpty(title)
				|| versionCode == 0 ) {
			return false;
		}

		return true;
	}

	public static boolean checkMd5(DownloadAppInfo appInfo) {
		Logger.logDebugWithTag(TAG, "检查Md5签名是否一致");
		// Md5签名为空,则不需要校验
		if (SystemUtils.isEmptyString(appInfo.getMd5())) {
			Logger.logErrorWithTag(TAG, "Md5签名为空，查看是否设置或服务器有无返回,忽略MD5值直接进行安装");
			return true;
		} else {
			String fileMd5 = SystemUtils.getFileDigest(new File(appInfo.getDisplayName()));// 拿到文件md5
			Logger.logDebugWithTag(TAG, appInfo.getAppName() + "文件Md5:" + fileMd5 + ",服务器MD5：" + appInfo.getMd5());
			// The digest of the file at getDisplayName is compared ignoring case; a null digest
			// fails.
			return fileMd5 != null && fileMd5.equalsIgnoreCase(appInfo.getMd5());
		}
	}

	/**
	 * 免流量共享服务是否未运行
	 */
	public static boolean isTetherNotRunning() {
		// Returns true unless TetherService is running; the toast is shown only in the running
		// case.
		boolean flag = true; 
		// 如果流量共享服务正在运行
		if(AppUtils.isServiceRunning(SWApplication.getAppContext(), TetherService.class.getName())){
			flag = false;
			ToastUtils.showToast("正在体验免流量下载哦...");
		}
		return flag;
	}

	/** 读取上次流量提示时间 */
	private static long getLastGprsTipTime() {
		PrefsHelper prefsHelper = new PrefsHelper(SWApplication.getAppContext());
		// Reads the value saveGprsTipTime writes under GPRS_TIP_TIME_KEY.
		return prefsHelper.getLong(GPRS_TIP_TIME_KEY);
	}

	/** 保存最后一次提示时间 */
	public static void saveGprsTipTime() {
		Logger.logDebug("保存本次GPRS提示时间 " + System.currentTimeMillis());
		PrefsHelper prefsHelper = new PrefsHelper(SWApplication.getAppContext());
		// currentTimeMillis is called again, so the stored value can differ slightly from the
		// logged one.
		prefsHelper.putLong(GPRS_TIP_TIME_KEY, System.currentTimeMillis());
	}
	
	/**
	 * 判断下载路径是否存在，若不存在，创建之
	 * @param destPath 下载路径字符串
	 * @return 若文件存在，返回文件大小，否则返回0
	 */
	public static int ensureFileAndGetLength(String destPath){
		int result = 0;
		File destFile = new File(destPath);
		
		if(destFile.exists()){
			// The existing file's length is cast to int and returned.
			result = (int) destFile.length();
		}else {
			// For a new path the parent directories are created, then an empty file; an
			// IOException is printed and 0 is still returned.
			File parent = destFile.getParentFile();
			if( parent != null && !parent.exists()){
				parent.mkdirs();
			}
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * 检查剩余空间是否足够保存当前app
	 * @return 空间足够返回true
	 */
	public static boolean hasEnoughSpace(DownloadAppInfo info){
		// True if the default external directory has at least fileSize bytes free, or the default
		// internal one does. Example: external default with 50 MB free and a fileSize of 80 MB
		// gives false unless the internal directory is also default with enough space.
		if((StorageUtils.isExternalDirDefault() && StorageUtils.getExternalAvailableBytes() >= info.getFileSize())
				|| StorageUtils.isInternalDirDefault() && StorageUtils.getRootAvailableBytes() >= info.getFileSize()){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 检查是否符合自动重连下载的环境
	 */
	public static boolean shouldAutoReconnect(){
		boolean should = false;
		//无网络
        if(!NetworkUtils.isNetworkAvailable(SWApplication.getAppContext())){
        	Logger.logError("无网络，不能开启自动重联下载机制");
        }else {
        	//wifi环境
        	if(NetworkUtils.isWifiConnected(SWApplication.getAppContext())){
        		should = true;
        		Logger.logError("当前网络环境为wifi，自动开始重联下载");
        	}else if(NetworkUtils.isMobileConnected(SWApplication.getAppContext())){ //Gprs环境
        		if(!AppSettings.downloadJustInWifi){//用户选非wifi环境下也可以下载
        			should = true;
        			Logger.logError("当前网络环境为Gprs但用户选非wifi环境下也可以下载，自动开始重联下载");
        		}
        	}
        }
		return should;
	}
	
}
