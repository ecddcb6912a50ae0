/*
 * Static helpers grouped by use: exit-code checks, hex file digests, sorted query strings and
 * signing, key padding, package lookups, stream reading, week-date math, click debouncing, intents
 * for URIs, browsers and components, fullscreen flags and a custom typeface. Shared state lives in
 * static fields. One MessageDigest is built in the static initializer and reused by getFileDigest.
 * isRapidRepeat reads and writes the last accepted click time. applyTypeface applies a typeface
 * when the app setting allows.
 */
package com.evredex.swappmarket.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 工具方法集合(Utils)
 */

public class SystemUtils {

	/**
	 * Public and static, so any class can assign it; applyTypeface hands it to text views only
	 * while customFontEnabled is on.
	 */
	public static Typeface typeface;


	/** 用于Log记录的Tag */
	private static final String logTag = "SDK_Sample.Util";

	/**
	 * Check if the device do have a root permission.
	 *
	 * @return The device's permission.
	 */
	public static boolean isRooted() {
		boolean result = false;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("");
			if (process != null) {
				// The child's input is flushed and closed at once, so it sees end of input. The
				// result is true only for exit code 0, any exception leaves it false, and the
				// finally block destroys the process on every path.
				PrintWriter out = new PrintWriter(process.getOutputStream());
				out.flush();
				out.close();

				int value = process.waitFor();
				result = isExitSuccess(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}

		return result;
	}

	/**
	 * check if the process is killed or exited success
	 */
	private static boolean isExitSuccess(int i) {
		// Only exit code 0 counts as success; 1 and every other code return false.
		boolean flag = false;
		if (i == 0) {
			flag = true;
		} else if (i == 1) {
			flag = false;
		} else {
			flag = false;
		}
		return flag;
	}

	/**
	 * Convert bytes to hex string.
	 */
	private static String toHexString(byte[] inputBytes) {
		return toHexString(inputBytes, 0, inputBytes.length);
	}

	/**
	 * Convert bytes to hex string.
	 */
	private static String toHexString(byte[] inputBytes, int offset, int len) {
		// Two hex characters per byte, so the capacity is len * 2; bytes from offset through
		// offset + len - 1 are converted.
		StringBuffer buff = new StringBuffer(len * 2);
		int inputLen = offset + len;
		for (int i = offset; i < inputLen; i++) {
			appendHex(inputBytes[i], buff);
		}
		return buff.toString();
	}

	/**
	 * Append hex data of the specified byte to the StringBuffer.
	 */
	private static void appendHex(byte b, StringBuffer sb) {
		// Masking before the shift stops a negative byte from sign-extending into a negative
		// index. For b = -1 (0xFF), (b & 0xF0) >> 4 is 15 and b & 0x0F is 15, so both indexes lie
		// in 0 to 15. The high nibble is written first.
		final char c1 = hexChars[(b & 0xF0) >> 4];
		final char c2 = hexChars[b & 0x0F];
		sb.append(c1).append(c2);
	}

	/** Hex characters */
	protected static char[] hexChars = {};

	/** MessageDigest */
	private static MessageDigest messageDigest = null;

	static {
		// Runs once when the class loads. On NoSuchAlgorithmException the error is printed and the
		// field stays null.
		try {
			messageDigest = MessageDigest.getInstance("");
		} catch (NoSuchAlgorithmException e) {
			System.err.println(SystemUtils.class.getName()
					+ "");
			e.printStackTrace();
		}
	}

	/**
	 * Get the file's digest.
	 *
	 * @param file
	 *            - The target file.
	 * @return The file's digest as hex string.
	 */
	public static String getFileDigest(File file) {
		try {
			InputStream fis = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int numRead = 0;
			// Feeds the file into the shared digest 1 KB at a time; read returns -1 at end of
			// file, which ends the loop.
			while ((numRead = fis.read(buffer)) > 0) {
				messageDigest.update(buffer, 0, numRead);
			}

			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// digest() completes the hash and resets the shared instance, so the next call starts from
		// an empty state.
		return toHexString(messageDigest.digest());
	}

	/**
	 * Whether the specified string is empty string
	 * ({@code null}, {@code "null"}, {@code ""}, or containing only blanks).
	 *
	 * @param str
	 *            - The specified string.
	 * @return Is empty string or not.
	 */
	public static boolean isEmptyString(String str) {
		// Besides null and whitespace-only text, the four-letter text null also counts as empty.
		return str == null || str.equals("null") || str.trim().equals("");
	}

	/**
	 * 生成签名
	 * 
	 * @param secret
	 *            - 密钥
	 * @param signData
	 *            - 待签名数据
	 * @return 包含签名数据的字符串，当signData为null时，返回null
	 */
	public static String generateSign(String secret, String signData) {
		// Only signData is checked, and secret must be non-null because concat is called on it.
		// The signed text is the secret, a vertical bar, then the data.
		if (signData == null) {
			return null;
		}

		return SignUtils.sign(secret.concat("|").concat(signData));
	}

	/**
	 * 创建url 的参数部分，按键名排序，跳过空值
	 */
	public static String buildQueryString(Map<String, String> params) {
		return buildQueryString(params, false);
	}

	/**
	 * 创建url 的参数部分，按键名排序
	 *
	 * @param isSingleUser 为true时也拼接空值
	 */
	public static String buildQueryString(Map<String, String> params,
			boolean isSingleUser) {

		StringBuffer queryString = new StringBuffer();
		List<String> keys = new ArrayList<String>();
		keys.addAll(params.keySet());

		// Keys are sorted in String natural order, which is case-sensitive, so uppercase keys come
		// before lowercase ones.
		Collections.sort(keys);
		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);
			// && binds tighter than ||, so this reads flag || (non-null and non-blank). With the
			// flag on, a null value is appended as the text null. Example: {b=2, a=1, c=blank}
			// without the flag gives a=1&b=2. Keys and values go in as given, with no encoding.
			if (isSingleUser || value != null && !(value.trim().equals(""))) {
				// The separator is added only after something is already written, so the result
				// never starts with an ampersand.
				String paramString = (queryString.length() == 0 ? "" : "&") + key + "=" + value;
				queryString.append(paramString);
			}
		}
		return queryString.toString();
	}

	/*
	 * 获得设备硬件标识 获取设备的DeviceId(IMEI) 需要 <uses-permission
	 * android:name="android.permission.READ_PHONE_STATE"/>
	 */
	public final static String getDeviceId2(Context context) {
		// The string phone is the value of Context.TELEPHONY_SERVICE.
		return ((TelephonyManager) context.getSystemService("phone"))
				.getDeviceId();
	}

	/**
	 * 标准化密钥为16个字符长度
	 */
	public static String normalizeKey(String key) {
		int len = key.length();
		// Keys of 9 to 16 characters become the first three, the last one, then characters 7 and
		// 8, giving 6 characters. Longer keys become characters 5 to 9 plus the first three,
		// giving 8. Shorter keys are kept. The len >= 6 test always holds here. Example:
		// abcdefghij becomes abcjhi.
		if (len >= 9) {
			if (len >= 6 && len <= 16) {
				key = key.substring(0, 3)
						+ key.substring(len - 1, len)
						+ key.substring(7, 9);
			} else {
				key = key.substring(5, 10) + key.substring(0, 3);
			}
		}
		len = key.length();
		if (len < 16) {
			// Pads with the digits 0 to 9, restarting at 0 after ten, until the key has 16
			// characters. Examples: abcjhi becomes abcjhi0123456789, and abcde becomes
			// abcde01234567890.
			for (int i = 0; i < 16 - len; i++) {
				if (i < 10) {
					key += i;
				} else {
					key += i % 10;
				}
			}
		} else if (key.length() > 16) {
			key = key.substring(0, 16);
		}
		return key;
	}

	private static Dialog dialog;

	private static Toast toast;

	/** 最后一次点击的时间 */
	private static long lastClickTime;

	/**
	 * 做登录过期后的处理
	 */
	public static void onLoginExpired() {
		// The message is shown first, then the session is cleared through AppRuntime.
		ToastUtils.showToast("登录已过期，请重新登录(*゜ー゜*)");
		AppRuntime.clearUserSession();
	}

	/** 获取版本名称 */
	public static String getVersionName(Context context) {
		return getPackageInfo(context).versionName;
	}

	/**
	 * 获取版本号 Return the application's version code with the given context.
	 * 
	 * @param context
	 *            - The application's context.
	 * 
	 * @return the application's version code
	 */
	public static int getVersionCode(Context context) {
		return getPackageInfo(context).versionCode;
	}

	/** 获取软件信息3 */
	private static PackageInfo getPackageInfo(Context context) {
		// Returns null when the lookup throws any exception.
		PackageInfo pi = null;
		try {
			pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * 读取输入流中的数据，转化成字节数组
	 * 
	 * 
	 * @param inStream
	 *            待读取的输入流
	 * @return 输入流的字节数据
	 * @throws Exception
	 *             输入流异常
	 */
	public static byte[] readStream(InputStream inStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Copies 1 KB chunks until read returns -1. Both streams are closed here, so the caller
		// must not reuse inStream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * 从 Date取得是星期几
	 */
	public static int getDayOfWeek(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 获取周几
		int weekDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 maps Sunday to 0,
		// Monday to 1 and Saturday to 6; the result is never below 0.
		return weekDay > 0 ? weekDay : 0;
	}

	/**
	 * 获取一周的日期
	 */
	public static List<Date> getWeekDates(Date nowTime) {
		int week = nowTime.getDay();
		List<Date> dates = new ArrayList<Date>();
		// getDay is 0 for Sunday, so this steps back to that week's Sunday at the same time of
		// day. The int product fits: at most 6 * 86,400,000 = 518,400,000.
		long fristTimeMillis = nowTime.getTime() - week * 24 * 3600 * 1000;
		Date fristtime = null;
		// Adding 1 to 7 days yields Monday through the following Sunday. For a Wednesday, going
		// back 3 days and forward 1 gives Monday. The largest offset, 7 * 86,400,000 =
		// 604,800,000, still fits an int.
		for (int i = 1; i <= 7; i++) {
			fristtime = new Date();
			fristtime.setTime(fristTimeMillis + i * 24 * 3600 * 1000);
			dates.add(i - 1, fristtime);
		}

		return dates;
	}

	/**
	 * 获取当前周的每天时间
	 */
	public static List<Date> getCurrentWeekDates(Date time) {
		List<Date> dates = new ArrayList<Date>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		// A Sunday is moved back one day, so it counts as the end of the week that began on the
		// previous Monday rather than the start of a new week.
		if (1 == cal.get(Calendar.DAY_OF_WEEK)) {
			cal.add(Calendar.DAY_OF_MONTH, -1);
		}
		// 设置星期一为一周的第一天
		cal.setFirstDayOfWeek(Calendar.MONDAY);
		int day = cal.get(Calendar.DAY_OF_WEEK);
		// 根据日历的规则，给当前日期减去星期几与一个星期第一天的差值
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek() - day);
		Date start = cal.getTime();
		dates.add(start);
		cal.add(Calendar.DATE, 1);
		Date date2 = cal.getTime();
		dates.add(date2);
		cal.add(Calendar.DATE, 1);
		Date date3 = cal.getTime();
		dates.add(date3);
		cal.add(Calendar.DATE, 1);
		Date date4 = cal.getTime();
		dates.add(date4);
		cal.add(Calendar.DATE, 1);
		Date date5 = cal.getTime();
		dates.add(date5);
		cal.add(Calendar.DATE, 1);
		Date date6 = cal.getTime();
		dates.add(date6);
		cal.add(Calendar.DATE, 1);
		Date date7 = cal.getTime();
		dates.add(date7);
		return dates;
	}

	/**
	 * 判断是否重复点击
	 */
	public static boolean isRapidRepeat() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - lastClickTime;
		boolean isRapid = false;
		// A click within 500 ms of the last accepted one is rapid and leaves lastClickTime
		// unchanged, so a burst is measured from its first click. Example: after a click accepted
		// at 1000, a click at 1300 is rapid and one at 1600 is accepted. A zero or negative gap is
		// not rapid.
		if (0 < timeD && timeD < 500) {
			isRapid = true;
		} else {
			lastClickTime = currentTime;
		}

		return isRapid;
	}

	/**
	 * 检查指定包名的软件是否已安装
	 */
	public static PackageInfo getInstalledPackageInfo(String pkgName) {
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException when the package is absent; this turns
			// that into a null result.
			packageInfo = SWApplication.getAppContext().getPackageManager().getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo;
	}

	/**
	 * 打开uri
	 */
	public static boolean openUri(Context activity, String uri) {
		boolean ret = false;
		Intent it = new Intent();
		Uri t_uri = Uri.parse("" + uri);
		it.setData(t_uri);
		try {
			// Any exception from startActivity, such as no matching activity, is swallowed and
			// reported as false.
			activity.startActivity(it);
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * 切换到全屏模式
	 */
	@SuppressLint("NewApi")
	public static void enterFullScreen(Activity activity) {
		// The immersive flag exists from API 19 on, so older versions leave the window unchanged.
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_IMMERSIVE |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	/**
	 * 从全屏模式切换回来
	 */
	@SuppressLint("NewApi")
	public static void exitFullScreen(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * 设置全屏标志
	 */
	public static void setFullscreenFlag(Window wnd) {
		// setAttributes is the call that pushes the changed flags to the window.
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		wnd.setAttributes(lp);
	}

	/**
	 * 清除全屏标志
	 */
	public static void clearFullscreenFlag(Window wnd) {
		WindowManager.LayoutParams lp = wnd.getAttributes();
		lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		wnd.setAttributes(lp);
	}

	/**
	 * 打开自定义协议url对应的页面
	 *
	 * @param context
	 * @param url
	 *            - 活动内容
	 */
	public static void openBrowser(Context context, String url) {
		openBrowser(context, Uri.parse(url));
	}

	/**
	 * 打开自定义协议url对应的页面
	 *
	 * @param context
	 * @param uri
	 *            - 活动内容
	 */
	public static void openBrowser(Context context, Uri uri) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(uri);
		// NEW_TASK lets this start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Set the component to be launched
		String scheme = uri.getScheme();
		// isHttp is true only when the scheme starts with file. Those URIs go to one fixed browser
		// activity component, and all others are left for the system to resolve.
		boolean isHttp = scheme != null && scheme.startsWith("file");
		if (isHttp) {
			intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		}
		else {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}

		// resolveActivity checks for a handler first, so a missing browser shows a toast instead
		// of throwing ActivityNotFoundException.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
		else {
			ToastUtils.showToast("未找到可用浏览器浏览,请安装！");
		}
	}

	/**
	 * 打开自定义协议url对应的页面
	 *
	 * @param context
	 * @param url
	 *            - 活动内容
	 * @param packageName
	 *            - 包名
	 * @param className
	 *            - 完整的类名
	 */
	public static void launchComponent(Context context, String url,
		String packageName, String className) {
		launchComponent(context, Uri.parse(url), packageName, className);
	}

	/**
	 * 打开自定义协议url对应的页面
	 *
	 * @param context
	 * @param uri
	 *            - 交互内容
	 * @param packageName
	 *            - 包名
	 * @param className
	 *            - 完整的类名
	 */
	public static void launchComponent(Context context, Uri uri,
		String packageName, String className) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);

		intent.setData(uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Set the component to be launched
		intent.setClassName(packageName, className);
		context.startActivity(intent);
	}

	/**
	 * 对TextView控件应用已设置的自定义字体
	 *
	 * @param textView
	 *            - 要应用字体的控件
	 */
	public static void applyTypeface(TextView textView) {
		if (AppSettings.customFontEnabled) {
			textView.setTypeface(typeface);
		}
	}
}
