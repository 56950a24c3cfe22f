/*
 * Drives OglRenderer directly under Robolectric, passing null for the GL arguments. One test
 * checks the world borders and orientation after two surface sizes. The other runs 6000 frames and
 * checks that the object list stays sorted by zIndex every frame, that its order changes at least
 * once, and that every comet and UFO is idle at some point. The main looper is idled between
 * frames so that what the objects post there, including layer changes, runs.
 */
package com.lanrivel.spacelivewallpaper;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	@Test
	public void bordersAndOrientationFollowTheSurface() {
		OglRenderer renderer = new OglRenderer(RuntimeEnvironment.getApplication());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		// Ratio 1080 / 1920 = 0.5625, stored as left, top, right, bottom.
		assertArrayEquals(new float[] { -0.5625f, 1, 0.5625f, -1 }, BaseObject.worldBorders, 1e-6f);
		assertFalse(BaseObject.isLandscape);
		renderer.onSurfaceChanged(null, 1920, 1080);
		// The swapped size gives a ratio of 1920 / 1080 ≈ 1.778, and width > height marks
		// landscape.
		assertArrayEquals(new float[] { -1920f / 1080, 1, 1920f / 1080, -1 }, BaseObject.worldBorders, 1e-6f);
		assertTrue(BaseObject.isLandscape);
	}

	@Test
	public void framesMoveCometsAndUfosAndKeepTheZOrder() {
		// AsyncTasks now run inline on submission, so their results only need the main-looper idle
		// that follows.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		OglRenderer renderer = new OglRenderer(RuntimeEnvironment.getApplication());
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		shadowOf(Looper.getMainLooper()).idle();
		List<BaseObject> objects = ReflectionHelpers.getField(renderer, "objects");
		List<BaseObject> movers = new ArrayList<>();
		movers.addAll(ReflectionHelpers.<List<BaseObject>>getField(renderer, "comets"));
		movers.addAll(ReflectionHelpers.<List<BaseObject>>getField(renderer, "ufos"));

		Map<BaseObject, Integer> respawns = new HashMap<>();
		for (BaseObject mover : movers) {
			respawns.put(mover, 0);
		}
		List<BaseObject> firstOrder = new ArrayList<>(objects);
		boolean reordered = false;
		for (int frame = 0; frame < 6000; frame++) {
			renderer.onDrawFrame(null);
			for (BaseObject mover : movers) {
				// This counts frames spent idle rather than distinct restarts; a count above zero
				// proves the mover went idle at least once.
				if (ReflectionHelpers.<Boolean>getField(mover, "isIdle")) {
					respawns.put(mover, respawns.get(mover) + 1);
				}
			}
			// Layer changes arrive between frames; each frame draws in zIndex order.
			for (int i = 1; i < objects.size(); i++) {
				assertTrue(objects.get(i - 1).getZIndex() <= objects.get(i).getZIndex());
			}
			// Any difference from the order after construction counts, so one layer change
			// anywhere in the 6000 frames is enough.
			reordered |= !objects.equals(firstOrder);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(reordered);
		for (BaseObject mover : movers) {
			assertTrue(mover.getClass().getSimpleName() + " never restarted", respawns.get(mover) > 0);
		}
	}
}
