/*
 * Holds process-wide session state, lazily created service singletons and helpers for protobuf
 * requests over Retrofit. Login flags, user info and profile are static fields read and written
 * through the static accessors. clearUserSession resets them together with the stored preferences.
 * initServices, run once from the application's background thread, installs LeakCanary, creates
 * the subscription map and starts an io thread that eagerly fills the same static service fields
 * the lazy getters fill. The subscribe overloads serialize a request, post it, parse the reply
 * reflectively with parseFrom and deliver it on the main thread. They also file each Subscription
 * under a caller id so cancelSubscription(id) stops the whole group.
 */
package com.evredex.swappmarket.application;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.protobuf.GeneratedMessage;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.DownloadAppManager;
import com.evredex.swappmarket.download.DownloadFacade;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.download.InstalledAppSupport;
import com.evredex.swappmarket.download.TaskSnapshot;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.event.EventBusUtil;
import com.evredex.swappmarket.event.MarketEventListener;
import com.evredex.swappmarket.event.NetworkState;
import com.evredex.swappmarket.model.appinfo.ConfigBundle;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.UserInfo;
import com.evredex.swappmarket.network.ApiClient;
import com.evredex.swappmarket.network.api.ApiService;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.swmarket.greendao.DatabaseManager;
import com.evredex.swmarket.greendao.GreenCollectHistoryInfoDao;
import com.evredex.swmarket.greendao.GreenDownloadAppInfoDao;
import com.evredex.swmarket.greendao.GreenSearchHistoryInfoDao;
import com.evredex.swmarket.greendao.GreenThreadInfoDao;
import com.evredex.swmarket.greendao.GreenUpdateAppInfoDao;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.Common;
import com.squareup.leakcanary.RefWatcher;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;

import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 *  runtime context in app
 *  封装了数据库的操作等
 */

public class AppRuntime {
	/**
	 * Process-wide flags, changed only through their setters; clearUserSession also clears
	 * loggedIn.
	 */
	private static boolean initialized;
	private static boolean loggedIn;
	private static boolean debugEnabled;

	private static ConfigBundle userProfile;
	private static UserInfo userInfo;

	private static final AppRuntime INSTANCE = new AppRuntime();
	private static String channelId = null;
	/**
	 * The service fields below are filled either by their lazy getters or by the io-thread task in
	 * initIoThread, whichever reaches a null field first.
	 */
	private static DownloadAppManager cacheStore = null;
	private static UpdateAppSupport updateStore = null;
	private static InstalledAppSupport configCache = null;
	private static DownloadFacade taskScheduler = null;
	private static Retrofit retrofit = null;
	/**
	 * The Retrofit instance built for retrofitForTypeKey; see getRetrofitForType.
	 */
	private static Retrofit retrofitForType = null;
	private static int retrofitForTypeKey;
	private static DatabaseManager daoSession;

	/**
	 * Holds the LeakCanary RefWatcher, set by initServices or lazily by getBus.
	 */
	private static RefWatcher bus;
	private Handler ioHandler;
	/**
	 * Subscription groups keyed by caller id. The map stays null until initServices runs, so the
	 * subscription helpers track nothing before that.
	 */
	private Map<Integer, rx.subscriptions.CompositeSubscription> subscriptions;
	private double widthRatio;
	private double heightRatio;

	public static boolean isNetworkConnected() {
		return NetworkUtils.isNetworkAvailable(SWApplication.getAppContext());
	}

	public static boolean hasUserName() {
		// True when the token returned by getUserName is non-empty according to SystemUtils.
		return !SystemUtils.isEmptyString(getUserName());
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static void setLoggedIn(boolean flag) {
		loggedIn = flag;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void setInitialized(boolean isInited) {
		initialized = isInited;
	}

	public static ConfigBundle getUserProfile() {
		return userProfile;
	}

	public static void setUserProfile(ConfigBundle profile) {
		userProfile = profile;
	}

	/**
	 * getUserName and getUserInfo create an empty UserInfo on demand. setUserName and saveUserInfo
	 * go through getUserInfo.
	 */
	public static String getUserName() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		// The value returned is the token field, the same one setUserName writes.
		return userInfo.getToken();
	}

	public static void setUserName(String name) {
		getUserInfo().setToken(name);
	}

	public static void clearUserSession() {
		PrefsHelper prefs = new PrefsHelper(SWApplication.getAppContext());
		// Removes the five stored profile keys, drops the cached user info and profile, marks the
		// session logged out and flushes the event logs. The next getUserInfo or getUserName call
		// then starts from an empty UserInfo.
		prefs.remove("userName");
		prefs.remove("token");
		prefs.remove("gender");
		prefs.remove("nickName");
		prefs.remove("headUrl");

		userInfo = null;
		userProfile = null;

		setLoggedIn(false);

		EventLogger.flushLogs();
	}

	public static UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public static void saveUserInfo(String nickName, String userName, String headUrl, int gender) {
		UserInfo userInfo = getUserInfo();
		userInfo.setNickName(nickName);
		userInfo.setUserName(userName);
		userInfo.setHeadUrl(headUrl);
		userInfo.setGender(gender);
	}

	public static AppRuntime getInstance() {
		return INSTANCE;
	}

	public static String getChannelId() {
		if (channelId == null) {
			channelId = AppUtils.getChannelName(SWApplication.getAppContext());
		}
		return channelId;
	}

	public static DatabaseManager getDaoSession() {
		if (daoSession == null) {
			daoSession = DatabaseManager.getInstance(SWApplication.getAppContext());
		}

		return daoSession;
	}

	public static DownloadFacade getTaskScheduler() {
		// The getter creates the instance only while the field is still null; the io-thread task
		// may have assigned it already.
		if (taskScheduler == null) {
			taskScheduler = DownloadFacade.getInstance();
		}

		return taskScheduler;
	}

	public static DownloadAppManager getCacheStore() {
		if (cacheStore == null) {
			cacheStore = DownloadAppManager.getInstance();
		}

		return cacheStore;
	}

	public static UpdateAppSupport getUpdateStore() {
		if (updateStore == null) {
			updateStore = UpdateAppSupport.getInstance();
		}

		return updateStore;
	}

	public static InstalledAppSupport getConfigCache() {
		if (configCache == null) {
			configCache = InstalledAppSupport.getInstance();
		}
		return configCache;
	}

	public static RefWatcher getBus() {
		// Installs LeakCanary on first use if initServices has not done so; postEvent passes its
		// argument to this watcher's watch.
		if (bus == null) {
			bus = com.squareup.leakcanary.LeakCanary.install(SWApplication.getInstance());
		}
		return bus;
	}

	public static void postEvent(Object event) {
		getBus().watch(event);
	}

	public static ApiService createApi(Class<ApiService> cls) {
		return getRetrofit().create(cls);
	}

	public static ApiService createApi(Class<ApiService> cls, int type) {
		return getRetrofitForType(type).create(cls);
	}

	public static Retrofit getRetrofit() {
		if (retrofit == null) {
			retrofit = ApiClient.getRetrofit();
		}

		return retrofit;
	}

	public static void resetRetrofit() {
		// Replaces only the default instance used by createApi(cls); the type-keyed instance is
		// left as it is.
		retrofit = ApiClient.switchEnvironment();
	}

	public static Retrofit getRetrofitForType(int type) {
		// Cached for the last type requested and rebuilt when a different type is passed.
		if (retrofitForType == null || retrofitForTypeKey != type) {
			retrofitForType = ApiClient.createRetrofit(type);
			// Example: type 2 followed by 2 reuses one instance, a following 3 rebuilds, and going
			// back to 2 rebuilds again because only one type is kept. The null check makes the
			// first call build even when the type equals the default key 0.
			retrofitForTypeKey = type;
		}
		return retrofitForType;
	}

	public static GreenDownloadAppInfoDao getDownloadDao() {

		// Each DAO comes from the session held by the DatabaseManager, and the manager is created
		// first if needed.
		return getDaoSession().getDaoSession().getDownloadAppInfoDao();
	}

	public static GreenSearchHistoryInfoDao getSearchHistoryDao() {
		return getDaoSession().getDaoSession().getSearchHistoryInfoDao();
	}

	public static GreenThreadInfoDao getThreadDao() {
		return getDaoSession().getDaoSession().getThreadInfoDao();
	}


	public static GreenUpdateAppInfoDao getUpdateDao() {
		return getDaoSession().getDaoSession().getUpdateAppInfoDao();
	}

	public static GreenCollectHistoryInfoDao getCollectHistoryDao() {
		return getDaoSession().getDaoSession().getCollectHistoryInfoDao();
	}

	public static final NetworkState getDeviceInfo() {
		NetworkState state = null;
		try {
			// The sticky NetworkState on the event bus is preferred. If none was posted, or the
			// lookup throws, a fresh state is filled from live connectivity checks, so the result
			// is never null.
			state = EventBusUtil.getBus().getStickyEvent(NetworkState.class);
			if (state == null) {
				state = new NetworkState();
				state.available = NetworkUtils.isNetworkAvailable(SWApplication.getAppContext());
				state.wifi = NetworkUtils.isWifiConnected(SWApplication.getAppContext());
			}
		} catch (Exception e) {
			e.printStackTrace();
			state = new NetworkState();
			state.available = NetworkUtils.isNetworkAvailable(SWApplication.getAppContext());
			state.wifi = NetworkUtils.isWifiConnected(SWApplication.getAppContext());
		}
		return state;
	}

	public static boolean isDeviceAllowed() {
		NetworkState state = getDeviceInfo();

		// Allowed only on Wi-Fi; a connection on any other network returns false.
		if (state != null && state.wifi)
			return true;

		return false;
	}

	public static boolean isLastDownloadComplete(Context context) {
		boolean revoked = true;
		// Reads updateStore and cacheStore directly rather than through their getters, so the
		// io-thread task must already have set them.
		UpgradeAppEntity uae = updateStore.getSelfUpgrade();

		if (uae != null) {
			DownloadAppInfo dai = cacheStore.findByPackageName(
					DownloadUtils.formatTaskKey(uae.getPackageName(), uae.getVersionCodeNew()));
			// With no pending self-upgrade the result stays true. Otherwise it comes from
			// downloadIfIncomplete, applied to the task stored under the package/version key, or
			// to a model built from the upgrade entry when no task is stored.
			revoked = DownloadUtils.downloadIfIncomplete(dai == null ? uae.toModel() : dai, context);
		}
		return revoked;
	}

	public static boolean isAutoUpdateEnabled() {
		// Uses updateStore directly, so the same setup order applies as in isLastDownloadComplete.
		return updateStore.hasSelfUpgrade();
	}

	//初始化service
	public void initServices() {


		bus = com.squareup.leakcanary.LeakCanary.install(SWApplication.getInstance());
		// The map exists before the io thread starts, so instance subscriptions made after this
		// call are tracked.
		subscriptions = new HashMap<>();

		initIoThread();

		// Replaces the user info with an empty one, so anything saved through saveUserInfo before
		// this point is dropped.
		userInfo = new UserInfo();
	}

	private void initIoThread() {
		// start services in io thread
		HandlerThread thread = new HandlerThread("IoThread");
		thread.start();
		//Handler(Looper looper)在指定的Looper线程中处理它的Message,Runnable等对象
		ioHandler = new Handler(thread.getLooper());
		// The database, download and network singletons are created on the io thread, off the main
		// thread.
		ioHandler.post(new Runnable() {
			@Override
			public void run() {
				daoSession = DatabaseManager.getInstance(SWApplication.getAppContext());
				cacheStore = DownloadAppManager.getInstance();
				updateStore = UpdateAppSupport.getInstance();
				configCache = InstalledAppSupport.getInstance();
				taskScheduler = DownloadFacade.getInstance();
				TaskSnapshot ss = new TaskSnapshot(4, 15, AppSettings.maxDownloadCount);
				taskScheduler.updateSnapshot(ss);

				retrofit = ApiClient.getRetrofit();
				channelId = AppUtils.getChannelName(SWApplication.getAppContext());
				// download, update and package events drive the notifications from here on
				MarketEventListener.getInstance().register();
			}
		});
	}

	/**
	 * 创建一个订阅事件
	 *
	 * @param id
	 */
	public void createSubscription(int id) {
		// An existing group for the id is kept, so creating it twice has no effect.
		if (subscriptions != null && subscriptions.get(id) == null) {
			rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();
			subscriptions.put(id, subscription);
		}
	}

	/**
	 * 取消并移除对应的订阅
	 *
	 * @param id
	 */
	public void cancelSubscription(int id) {
		if (subscriptions != null && subscriptions.get(id) != null) {
			// Unsubscribing the group cancels every request added under this id. A later subscribe
			// with the same id starts a new group.
			subscriptions.get(id).unsubscribe();
			subscriptions.remove(id);
		}
	}

	private rx.subscriptions.CompositeSubscription getSubscription(int id) {
		// Returns the stored group for the id, creating and storing one if absent. When the map
		// does not exist yet, the returned group is a new one that nothing else references.
		rx.subscriptions.CompositeSubscription subscription = new rx.subscriptions.CompositeSubscription();
		if (subscriptions != null && subscriptions.get(id) == null) {
			subscriptions.put(id, subscription);
		} else if (subscriptions != null) {
			subscription = subscriptions.get(id);
		}
		return subscription;
	}

	public Call<byte[]> request(int type) {
		return request(type, null);
	}


	//使用protobuffer进行序列化数据？
	public Call<byte[]> request(int type, GeneratedMessage request) {
		ApiService apiService = AppRuntime.createApi(ApiService.class);
		// A null request is replaced by a newly built Common.KV with an empty key, so the posted
		// body is never null.
		byte[] result = request == null ? Common.KV.newBuilder().setK("").build().toByteArray() : request.toByteArray();

		return apiService.postCall(type, result);
	}

	/**
	 * 利用rx版本的请求
	 *
	 * @param cmd
	 * @param req
	 * @return
	 */
	public rx.Observable<byte[]> requestRx(int cmd, GeneratedMessage req) {

		ApiService apiService = AppRuntime.createApi(ApiService.class);
		// Unlike request, req must be non-null here because its bytes are read directly.
		return apiService.postObservable(cmd, req.toByteArray());
	}

	public <T extends GeneratedMessage> Subscription subscribe(int id, int cmd, Class<T> responseClz, rx.functions.Action1<T> onSuccess, rx.functions.Action1<Throwable> onError) {
		// Delegates with a null request, so the default KV body is sent.
		return subscribe(id, cmd, null, responseClz, onSuccess, onError);
	}

	//执行一个请求，得到一个类
	public <T extends GeneratedMessage> Subscription subscribe(int id, int cmd, GeneratedMessage req, final Class<T> entityClz,
	                                                           final rx.functions.Action1<T> onSuccess, final rx.functions.Action1<Throwable> onError) {

		// The network call runs on the io scheduler, both callbacks run on the Android main
		// thread, and unsubscribing happens on io.
		Subscription subscription = createApi(ApiService.class)
				.postObservable(cmd, req == null ? Common.KV.newBuilder().setK("").build().toByteArray() : req.toByteArray())
				.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
				.subscribe(new rx.functions.Action1<byte[]>() {

					@Override
					public void call(byte[] bytes) {
						handleBytes(bytes);
					}

					private void handleBytes(byte[] bytes) {
						if (bytes != null) {
							try {
								// entityClz must declare a static parseFrom(byte[]), as
								// protobuf-generated messages do. A parse failure is wrapped in
								// InvocationTargetException and its cause is passed to onError.
								// Null bytes are ignored silently.
								Method parseFrom = entityClz.getDeclaredMethod("parseFrom", byte[].class);
								GeneratedMessage obj = (GeneratedMessage) parseFrom.invoke(null, bytes);
								onSuccess.call((T) obj);
							} catch (IllegalAccessException ie) {
								ie.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								if (onError != null) onError.call(e.getCause() != null ? e.getCause() : e);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					}

				}, new rx.functions.Action1() {
					@Override
					public void call(Object throwable) {
						handleError((Throwable) throwable);
					}

					private void handleError(Throwable throwable) {
						// With a null onError the failure is neither logged nor reported anywhere.
						if (onError != null) {
							Writer writer = new StringWriter();
							PrintWriter printWriter = new PrintWriter(writer);
							throwable.printStackTrace(printWriter);
							Logger.logDebug("数据处理error" + writer.toString());

							onError.call(throwable);
						}
					}
				});

		// Filing the request under id lets cancelSubscription(id) stop it along with the caller's
		// other requests.
		getSubscription(id).add(subscription);
		return subscription;
	}

	public <T extends GeneratedMessage> Subscription subscribe(int type, int id, int cmd, GeneratedMessage req, final Class<T> entityClz,
	                                                           final rx.functions.Action1<T> onSuccess, final rx.functions.Action1<Throwable> onError) {
		// Same flow as the overload above, but the API comes from the Retrofit built for the given
		// type. Note that type comes before id in the parameters.
		Subscription subscription = createApi(ApiService.class, type)
				.postObservable(cmd, req == null ? Common.KV.newBuilder().setK("").build().toByteArray() : req.toByteArray())
				.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).unsubscribeOn(Schedulers.io())
				.subscribe(new rx.functions.Action1<byte[]>() {

					@Override
					public void call(byte[] bytes) {
						handleBytes(bytes);
					}

					private void handleBytes(byte[] bytes) {
						if (bytes != null) {
							try {
								Method parseFrom = entityClz.getDeclaredMethod("parseFrom", byte[].class);
								GeneratedMessage obj = (GeneratedMessage) parseFrom.invoke(null, bytes);
								onSuccess.call((T) obj);
							} catch (IllegalAccessException ie) {
								ie.printStackTrace();
							} catch (InvocationTargetException e) {
								e.printStackTrace();
								if (onError != null) onError.call(e.getCause() != null ? e.getCause() : e);
							} catch (NoSuchMethodException e) {
								e.printStackTrace();
							}
						}
					}

				}, new rx.functions.Action1() {
					@Override
					public void call(Object throwable) {
						handleError((Throwable) throwable);
					}

					private void handleError(Throwable throwable) {
						if (onError != null) {
							Writer writer = new StringWriter();
							PrintWriter printWriter = new PrintWriter(writer);
							throwable.printStackTrace(printWriter);
							Logger.logDebug("数据处理error" + writer.toString());

							onError.call(throwable);
						}
					}
				});

		getSubscription(id).add(subscription);
		return subscription;
	}


	public double getWidthRatio() {
		// Only stored here; the value stays 0.0 until a setter is called.
		return widthRatio;
	}

	public void setWidthRatio(double widthRatio) {
		this.widthRatio = widthRatio;
	}

	public double getHeightRatio() {
		return heightRatio;
	}

	public void setHeightRatio(double heightRatio) {
		this.heightRatio = heightRatio;
	}

	public static boolean isDebugEnabled() {
		return debugEnabled;
	}

	public static void setDebugEnabled(boolean debugEnabled) {
		AppRuntime.debugEnabled = debugEnabled;
	}

}
