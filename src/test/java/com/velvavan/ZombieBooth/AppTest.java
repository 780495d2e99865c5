/*
 * Base for the Robolectric tests: it starts AppMain through an ActivityController, sets up the
 * device, sends real touch events and runs the main looper and GL frames by hand. The static
 * controller holds the activity from the last startApp, and leaveAndReturn then moves that
 * activity through its lifecycle. The surfaced field records which renderer has already had its
 * surface calls, so frames gives each renderer onSurfaceCreated and onSurfaceChanged exactly once.
 * Tests call prepareDevice before startApp when the screens they reach need the sensor or storage,
 * and call idle after any action whose work is posted to the main looper.
 */
package com.velvavan.ZombieBooth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;
import javax.microedition.khronos.opengles.GL10;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

// What the tests share: starting AppMain as the device does, taps, saved preferences.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Set only by startApp, so leaveAndReturn works only after startApp has run in the same test.
	 */
	static ActivityController<AppMain> controller;
	/**
	 * Static, so it keeps its value from one test to the next; a new renderer instance compares
	 * unequal and is set up afresh.
	 */
	private static DemoRenderer surfaced = null;

	// The device's part for the display screen: an accelerometer, mounted storage and the app's
	// files folder.
	static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sm = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		new File("/data/data/com.velvavan.ZombieBooth/files/").mkdirs();
	}

	// Each test is a new process: no partner app is known to be installed yet.
	@Before
	public void newProcess() {
		// PartsSet holds these flags in static fields that outlive a single test, so clearing them
		// stops an earlier test's installs from leaking into later ones.
		PartsSet.AppInstalledHauntedBoothi = PartsSet.AppInstalledHauntedBoothFreei = PartsSet.AppInstalledHauntedBoothAUi = false;
		PartsSet.AppInstalledAlienAvatari = PartsSet.AppInstalledVampireBoothi = PartsSet.AppInstalledHourFace = false;
		PartsSet.AppInstalledPhotoSpeak = PartsSet.AppInstalledMustacheBooth = PartsSet.AppInstalledMillionFace = false;
		PartsSet.AppInstalledVelvaVan = false;
	}

	static DemoRenderer renderer() {
		// The GL surface view is the first child of PartsSet.glArea; the cast fails unless a
		// display screen has been opened.
		return ((DemoGLSurfaceView)PartsSet.glArea.getChildAt(0)).mRenderer;
	}

	// Runs n frames of the current renderer as the GL thread would, on a GL10 that does nothing.
	static void frames(int n) {
		DemoRenderer r = renderer();
		// A dynamic proxy answers every GL10 call with 0 for int, false for boolean and null for
		// anything else, so renderer code that reads back ids or state gets these values.
		GL10 gl = (GL10)Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				Class<?> t = m.getReturnType();
				return t == int.class ? Integer.valueOf(0) : t == boolean.class ? Boolean.FALSE : null;
			}
		});
		// Surface calls go only to a renderer not seen before; later calls to frames for the same
		// renderer only draw.
		if (surfaced != r) {
			r.onSurfaceCreated(gl, null);
			// The surface has a fixed size of 320 by 470.
			r.onSurfaceChanged(gl, 320, 470);
			surfaced = r;
		}
		for (int i = 0; i < n; i++) {
			r.onDrawFrame(gl);
			// Idling after each frame lets work the renderer posts to the main thread run before
			// the next frame, for example the dismissal of the loading dialog.
			idle();
		}
	}

	// Opens the face at index through the start screen's gallery list and runs the first frames.
	static AppMain openFace(int index) {
		prepareDevice();
		AppMain app = startApp();
		// The gallery icon opens an AlertDialog list, and clickOnItem picks the face at the given
		// position in it.
		tap(PartsSet.startGalleryIcon);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
		// Twenty frames give the face time to finish loading.
		frames(20);
		return app;
	}

	static AppMain startApp() {
		// setup runs create, start, postCreate and resume, and makes the activity visible.
		controller = Robolectric.buildActivity(AppMain.class).setup();
		idle();
		return controller.get();
	}

	// Another app comes to the front, then the user returns.
	static void leaveAndReturn(Runnable meanwhile) {
		// The activity is paused and then stopped, meanwhile runs while it is stopped, and
		// restart, start and resume bring it back in that order.
		controller.pause().stop();
		meanwhile.run();
		controller.restart().start().resume();
		idle();
	}

	static void idle() {
		// Runs every task that is due now on the main looper without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		press(v);
		idle();
	}

	// A tap whose posted work has not run yet.
	static void press(View v) {
		// The event goes straight to the view at its own point (1, 1), so no view lying on top of
		// it can take the event.
		touch(v, 1, 1);
	}

	private static void touch(View target, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP are 50 ms apart, which keeps the pair well short of a long press, so the
		// view sees a click.
		target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		target.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	// A tap at the view's place on the screen: it goes to whatever lies on top there.
	static void tapOnScreen(Activity app, View v) {
		// Settling first lets layout and animations finish before the view's position is read.
		settle();
		int[] xy = new int[2];
		v.getLocationInWindow(xy);
		// The event goes to the decor view at the window coordinates of the view's centre, so
		// normal hit-testing decides who receives it; for example, a view at (0, 400) sized 60 by
		// 40 is tapped at (30, 420).
		touch(app.getWindow().getDecorView(), xy[0] + v.getWidth() / 2f, xy[1] + v.getHeight() / 2f);
		idle();
	}

	// Lets the posted work and the animations of half a second run.
	static void settle() {
		// Ten steps of 50 ms move the clock forward 500 ms and run each task as it falls due.
		for (int i = 0; i < 10; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	static boolean showing(Activity app, int id) {
		// Finds only dialogs created through showDialog with that id; the result is null if none
		// was ever created.
		Dialog d = shadowOf(app).getDialogById(id);
		return d != null && d.isShowing();
	}

	static SharedPreferences prefs(String name) {
		// Every preferences file of the app takes this prefix, so the tests pass only the part
		// after it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("VelvaVan.ZombieBooth." + name, Context.MODE_PRIVATE);
	}

	static void installPackage(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Once added, the Robolectric package manager reports the package as installed to the
		// app's install checks.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
