/*
 * Floats an icon over other apps only while the package in front passes Util.isappEnabled, and
 * opens HomeScreenforKB when the icon is tapped. onCreate builds the icon and its overlay layout,
 * then posts a runnable to the main-thread handler. That runnable reposts itself, polls the
 * package in front every second, and adds or removes the icon. isHeadShown is the state shared by
 * the poll and onDestroy, which stops the polling and removes the icon if it is showing.
 */
package com.welvario.android.swyftapi.chathead;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.welvario.android.swyftapi.R;
import com.welvario.android.swyftapi.keyboard.HomeScreenforKB;
import com.welvario.android.swyftapi.util.Util;

/**
 * Floats the chat head over other apps while one of the apps chosen in settings is in front; a
 * tap on the head opens the keyboard panel. The app in front is checked every second.
 */
public class ServiceFloating extends Service {

	private static final long CHECK_INTERVAL = 1000;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private ImageView chatHead;
	/**
	 * Tracks whether chatHead is attached to the window manager, so addView and removeView are
	 * each called only in the matching state; adding a view that is already attached throws.
	 */
	private boolean isHeadShown;
	private ActivityManager am;
	private UsageStatsManager usm;
	private Handler handler = new Handler();

	private Runnable checkAppInFront = new Runnable() {

		@Override
		public void run() {
			String packageName = Util.getBackground(am, usm);
			// A null package, when the app in front cannot be found, hides the head just as a
			// disabled app does.
			boolean show = packageName != null && Util.isappEnabled(getApplicationContext(), packageName);
			if (show && !isHeadShown) {
				windowManager.addView(chatHead, params);
				isHeadShown = true;
			} else if (!show && isHeadShown) {
				windowManager.removeView(chatHead);
				isHeadShown = false;
			}
			// Reposting from inside run keeps the poll going until onDestroy removes the callback.
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);

		chatHead = new ImageView(this);
		chatHead.setImageResource(R.drawable.icon);
		chatHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), HomeScreenforKB.class);
				// A service has no task of its own, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});

		// TYPE_APPLICATION_OVERLAY draws above other apps and needs the overlay permission.
		// FLAG_NOT_FOCUSABLE leaves key input and focus with the app underneath.
		params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;

		handler.post(checkAppInFront);
	}

	@Override
	public void onDestroy() {
		// The callback is removed first so that a pending poll cannot re-add the head after it has
		// been removed.
		handler.removeCallbacks(checkAppInFront);
		if (isHeadShown) {
			windowManager.removeView(chatHead);
		}
		super.onDestroy();
	}
}
