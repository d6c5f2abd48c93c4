/*
 * Sets up app-wide services when the process starts and holds one lazily built Volley request
 * queue. onCreate stores the instance and stops early if resources are missing. Otherwise it
 * registers a job creator, sets the preference mode, starts the news helper and re-registers a
 * power-save receiver. It then shows the ongoing notification and starts lock-screen listening
 * when their preferences allow. Requests go in through addToRequestQueue with a tag, so
 * cancelPendingRequests can drop them by that same tag.
 */
package com.weather.forecast.weatherchannel;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.evernote.android.job.JobManager;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.weather.forecast.weatherchannel.news.WeatherNewsHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.ApiKeyProvider;
import com.weather.forecast.weatherchannel.WidgetUtils.NotificationHelper;
import com.weather.forecast.weatherchannel.database.PreferenceHelper;
import com.weather.forecast.weatherchannel.WidgetUtils.WeatherFormatter;
import com.weather.forecast.weatherchannel.receiver.LockScreenReceiver;
import com.weather.forecast.weatherchannel.service.CheckScreenStateService;
import com.weather.forecast.weatherchannel.widgets.WidgetStore;

public class BaseApplication extends MultiDexApplication {
	public static final String TAG = BaseApplication.class.getSimpleName();
	private static BaseApplication instance;
	public static boolean ready = false;
	private RequestQueue requestQueue;
	/**
	 * Only changed through activate() and deactivate().
	 */
	private static boolean active = false;

	public static boolean isActive() {
		return active;
	}

	public static void activate() {
		active = true;
	}

	public static void deactivate() {
		active = false;
	}

	/**
	 * onCreate assigns instance first, so once the application has started this returns the
	 * running object.
	 */
	public static synchronized BaseApplication getInstance() {
		if (instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}

	/**
	 * Built on first use from the application context, so the queue is not tied to any activity.
	 */
	public RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	/**
	 * A null or empty tag falls back to TAG, so untagged requests can all be cancelled by passing
	 * TAG to cancelPendingRequests.
	 */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public BaseApplication getRequestManager() {
		return this;
	}

	public void cancelPendingRequests(Object tag) {
		getRequestQueue().cancelAll(tag);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the early exit below, so getInstance sees this object even if the rest of
		// setup is skipped.
		instance = this;
		DebugLog.DEBUG = false;
		// When getResources() is null the process kills itself and returns before any service is
		// started.
		if (killIfReplaced()) {
			return;
		}
		try {
			// A failure here is only logged, so the remaining setup still runs.
			JobManager.create(this).addJobCreator(new com.weather.forecast.weatherchannel.jobs.AppJobCreator());
		} catch (Exception e) {
			DebugLog.loge(e);
		}

		SharedPreference.setPreferenceMode(this, SharedPreference.PreferenceMode.MODE_DEFAULT);
		WeatherNewsHelper.initialize(this);
		WeatherNewsHelper.start(this);
		// The power-save receiver is only handled on Lollipop (API 21) and above; it is
		// unregistered before it is registered again.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			WidgetStore.unregisterPowerSaveReceiver(this);
			WidgetStore.registerPowerSaveReceiver(this);
		}
		if (WeatherFormatter.isOngoingNotificationEnabled(this)) {
			NotificationHelper.showOngoingNotification(this);
		}
		if (PreferenceHelper.isLockScreenEnable(this)) {
			registerScreenReceiver(this);
		}
	}

	/**
	 * Below Android O (API 26) lock-screen tracking starts CheckScreenStateService. From O on, a
	 * LockScreenReceiver is registered at runtime for screen on, screen off and user present.
	 * Screen on and off broadcasts reach only receivers registered at runtime. Exceptions from
	 * either branch are caught.
	 */
	public static void registerScreenReceiver(Context context) {
		try {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
				Intent serviceIntent = new Intent(context, CheckScreenStateService.class);
				context.startService(serviceIntent);
			} else {
				try {
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction(Intent.ACTION_SCREEN_ON);
					intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
					intentFilter.addAction(Intent.ACTION_USER_PRESENT);

					LockScreenReceiver lockScreenreceiver = new LockScreenReceiver();
					// No reference to the receiver is kept, so each call adds another registration
					// that cannot be unregistered from here.
					context.getApplicationContext().registerReceiver(lockScreenreceiver, intentFilter);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		} catch (Exception e) {
			DebugLog.loge(e);
		}
	}

	private boolean killIfReplaced() {
		if (getResources() == null) {
			DebugLog.loge("app is replacing...kill");
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}


	@Override
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		// Runs on every configuration change, such as rotation or a locale change.
		ApiKeyProvider.wrapContext(this);
	}
}
