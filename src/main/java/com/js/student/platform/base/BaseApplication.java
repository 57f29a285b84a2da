/*
 * Application object that sets up shared services in onCreate: share API, ViewHelper, the
 * preference-backed data service, crash handler, push registration, the image loader and four
 * typefaces loaded from assets. It also keeps a static list of live BaseActivity instances.
 * BaseActivity adds to and removes from that list, while finishAll and finishHomeActivity close
 * activities from a copy of it. The static instance is set partway through onCreate, so getInstace
 * returns null before that point.
 */
package com.js.student.platform.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.js.student.platform.base.service.push.MyPushIntentService;
import com.js.student.platform.base.utils.CrashHandler;
import com.js.student.platform.base.view.ViewHelper;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.Logger;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

	private static BaseApplication instance;
	private static BaseApplication firstInstance;
	
	private CrashHandler crashHandler;
	ViewHelper viewHelper;
	protected ExamItemData dataService;
	/**
	 * Created lazily by the first add; remove does nothing while it is still null.
	 */
	private static List<BaseActivity> activityStack = null;

	public BaseApplication() {
		// Registered in the constructor, so it is in place before onCreate initialises UMShareAPI.
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
	}
	private Typeface fzyTypeface;
	private Typeface centuryTypeface;
	private Typeface marqueTypeface;
	private Typeface fzsejTypeface;
	
	/**
	 * Indices accepted by getTypeFace. As final int fields with constant values they are
	 * compile-time constants, which lets them serve as switch case labels.
	 */
	private final int fontIndexFzy = 0;
	private final int fontIndexCentury = 1;
	private final int fontIndexMarque = 2;
	private final int fontIndexFzsej = 3;
	
	
	public static BaseApplication getInstace() {
		return instance;
	}

	public void onCreate() {
		super.onCreate();
		UMShareAPI.get(this);
		viewHelper = ViewHelper.getInstance();
		viewHelper.init(getApplicationContext());
		// Must be set before initPush, because the push registration callback stores the device
		// token through dataService.
		dataService = PreferenceConfig.getInstance(this);
		crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initPush();
		initImageLoader(getApplicationContext());
		// Assigned after initPush and initImageLoader, so getInstace still returns null while
		// those run.
		instance = (BaseApplication) this.getApplicationContext();
		// Each font is loaded once here, and getTypeFace hands out these shared objects.
		fzyTypeface = Typeface.createFromAsset(instance.getAssets(), "fonts/fzy3jw.ttf");
		centuryTypeface = Typeface.createFromAsset(instance.getAssets(), "fonts/itc_century_lt_bold.ttf");
		marqueTypeface = Typeface.createFromAsset(instance.getAssets(), "fonts/marque.ttf");
		fzsejTypeface = Typeface.createFromAsset(instance.getAssets(), "fonts/fzsej.ttf");
	}
	
	public Typeface getTypeFace(int index) {
		// Indices 0 to 3 select the loaded faces; any other value, for example 7 or -1, falls
		// through to Typeface.DEFAULT.
		switch (index) {
		case fontIndexFzy: {
			return fzyTypeface;
		}
		case fontIndexCentury: {
			return centuryTypeface;
		}
		case fontIndexMarque: {
			return marqueTypeface;
		}
		case fontIndexFzsej:
			return fzsejTypeface;
		}
		return Typeface.DEFAULT;
	}

	private void initPush() {
		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.register(new IUmengRegisterCallback() {

			@Override
			public void onSuccess(String deviceToken) {
				Logger.logInfo("onSuccess", deviceToken);
				// On success the token is persisted; on failure the two messages are only logged.
				dataService.setDeviceToken(deviceToken);
			}

			@Override
			public void onFailure(String s, String s1) {
				Logger.logInfo("onFailure", "s:" + s + " s1:" + s1);
			}
		});

		PushAgent.getInstance(getApplicationContext()).onAppStart();
		pushAgent.setDebugMode(false);
		// Incoming push messages are handled by MyPushIntentService.
		pushAgent.setPushIntentServiceClass(MyPushIntentService.class);
	}

	public void add(BaseActivity activity) {
		if (activityStack == null) {
			activityStack = new ArrayList<BaseActivity>();
		}
		// The contains check keeps duplicates out: calling add twice for one activity leaves a
		// single entry.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}

	}

	public void remove(BaseActivity activity) {
		if (activityStack != null) {
			// A second call for the same activity, as happens when both finish and onDestroy run,
			// changes nothing.
			if (activityStack.contains(activity)) {
				activityStack.remove(activity);
			}
		}
	}

	public void finishAll() {
		// finish() removes the activity from activityStack, so iterate over a copy
		List<BaseActivity> activities = new ArrayList<BaseActivity>(activityStack);
		for (int i = 0; i < activities.size(); i++) {
			activities.get(i).finish();
		}
		// Clears whatever entries remain after every copied activity has been told to finish.
		activityStack.clear();
	};
	/**
	 * Finishes only activities whose getActivityId returns 1; the BaseActivity default of -1 never
	 * matches. It iterates over a copy for the same reason as finishAll.
	 */
	public static void finishHomeActivity(){
		List<BaseActivity> activities = new ArrayList<BaseActivity>(activityStack);
		for(int i = 0;i<activities.size();i++){
			if(activities.get(i).getActivityId()==1){
				activities.get(i).finish();
				// finish has usually removed the entry already; removing an absent element leaves
				// the list unchanged.
				activityStack.remove(activities.get(i));
			}
		}
	}
	private void initImageLoader(Context context) {
		StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		// The image loader keeps in-memory bitmaps within 480 by 800, uses three threads below
		// normal priority, and serves the newest request first because of LIFO ordering.
		config.memoryCacheExtraOptions(480, 800);
		config.threadPoolSize(3);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		// Keeps only one decoded size per image URI in the memory cache.
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		// 2097152 bytes is 2 × 1024 × 1024, that is 2 MiB for the frequency-limited memory cache.
		config.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache(2097152));
		config.memoryCacheSize(2097152);
		// The disk cache is capped at 50 MiB and, on the line below the downloader, at 100 files.
		config.diskCacheSize(50 * 1024 * 1024);
		// The downloader uses a 20 s connect timeout and a 30 s read timeout, given in
		// milliseconds.
		config.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context, 20 * 1000, 30 * 1000));
		config.diskCacheFileCount(100);
		L.writeDebugLogs(false);
		L.writeLogs(false);
		ImageLoaderConfiguration build = config.build();
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(build);
	}

}
