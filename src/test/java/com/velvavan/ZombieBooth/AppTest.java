package com.velvavan.ZombieBooth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// What the tests share: starting AppMain as the device does, taps, saved preferences.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static ActivityController<AppMain> controller;

	static AppMain startApp() {
		controller = Robolectric.buildActivity(AppMain.class).setup();
		idle();
		return controller.get();
	}

	// Another app comes to the front, then the user returns.
	static void leaveAndReturn(Runnable meanwhile) {
		controller.pause().stop();
		meanwhile.run();
		controller.restart().start().resume();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("VelvaVan.ZombieBooth." + name, Context.MODE_PRIVATE);
	}

	static void installPackage(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
