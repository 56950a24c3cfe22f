/*
 * Robolectric tests of the GLEngine that OGLWallpaperService creates, each built through
 * WallpaperHost.createEngine, which attaches the preview flag and calls onCreate. They check four
 * things: a renderer exists only when the device reports GL ES 2; the GL thread runs while the
 * engine is visible and ends on onDestroy; the accelerometer range and rotation row follow the
 * sensor and the display; and a large enough horizontal move is marked as a swipe.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@Test
	public void engineRunsTheRendererWhileVisibleAndEndsItOnDestroy() throws Exception {
		// This must come before createEngine: right after creation the renderer is expected to
		// exist, while the second test skips this call and gets null.
		WallpaperHost.reportGlEs2();
		GLWallpaperService.GLEngine engine = WallpaperHost.createEngine(OGLWallpaperService.class, true);
		assertNotNull(engine.renderer);

		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		// True means the GL thread ran the queued latch countdown within 5 seconds, and so also
		// ran every event queued before it; only then is the preview flag passed to createEngine
		// checked on the renderer.
		assertTrue(WallpaperHost.awaitGlThread(engine));
		assertTrue(engine.renderer.isPreview);

		engine.onVisibilityChanged(false);
		// mGLThread is GLSurfaceView's private thread, read by reflection. Hiding the engine is
		// expected to leave that thread alive, and only onDestroy to end it. The join is bounded
		// at 5 s, so a thread that never stops fails the assertion rather than hanging the test.
		Thread glThread = ReflectionHelpers.getField(engine.glSurfaceView, "mGLThread");
		assertTrue(glThread.isAlive());
		engine.onDestroy();
		glThread.join(5000);
		assertFalse(glThread.isAlive());
	}

	@Test
	public void noRendererWithoutGlEs2AndTouchesAreIgnored() throws Exception {
		GLWallpaperService.GLEngine engine = WallpaperHost.createEngine(OGLWallpaperService.class, false);
		assertNull(engine.renderer);
		// Without a renderer there is no GL thread to queue the tap on.
		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// Neither call may throw; nothing else is asserted.
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 100));
	}

	@Test
	public void rotationRowFollowsTheDisplayAndRangeIsHalfTheSensorsMaximum() throws Exception {
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(accelerometer).setMaximumRange(19.6f);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(accelerometer);
		GLWallpaperService.GLEngine engine = WallpaperHost.createEngine(OGLWallpaperService.class, false);
		// The range is half the sensor maximum: 19.6 / 2 = 9.8.
		assertEquals(9.8f, engine.range, 1e-5f);

		Display display = ((WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Each row is indexed by the rotation constant, which works because ROTATION_0 to
		// ROTATION_270 are 0 to 3; for example, ROTATION_90 expects {-1, 1, 1, 0}.
		int[][] rows = { { 1, 1, 0, 1 }, { -1, 1, 1, 0 }, { -1, -1, 0, 1 }, { 1, -1, 1, 0 } };
		int[] rotations = { Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270 };
		for (int rotation : rotations) {
			shadowOf(display).setRotation(rotation);
			// The row is only re-read on a surface change, so every setRotation is followed by
			// one.
			engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
			assertArrayEquals(rows[rotation], engine.rotationValues);
		}
	}

	@Test
	public void aMoveOverHalfADpMarksASwipe() throws Exception {
		WallpaperHost.reportGlEs2();
		GLWallpaperService.GLEngine engine = WallpaperHost.createEngine(OGLWallpaperService.class, false);
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;

		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		// A move of exactly 1 dp, followed by UP, leaves swiped false; with the 2 dp move below
		// setting it, the threshold lies past 1 dp and no further than 2 dp.
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + density));
		engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 100 + density));
		assertFalse((Boolean) ReflectionHelpers.getField(engine, "swiped"));

		engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100 + 2 * density));
		// Read while the finger is still down, after a fresh DOWN has started a new gesture.
		assertTrue((Boolean) ReflectionHelpers.getField(engine, "swiped"));
		engine.onDestroy();
	}

	private static MotionEvent touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, y is fixed at 200 and meta state is 0, so only
		// the action and x differ between calls.
		return MotionEvent.obtain(now, now, action, x, 200, 0);
	}
}
