/*
 * Exercises CometObject and UFOObject with no surface: spawn position and velocity, the layer and
 * sort flag chosen by size, the route through idle and restart, and sprite-sheet animation.
 * @Before fixes a 1080x1920 portrait border and runs AsyncTasks inline. spawn calls initialize and
 * then idles the main looper so posted results are applied before any check. Private fields are
 * read by reflection, so renaming them breaks these tests.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.nio.FloatBuffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Comets and UFOs on a 1080x1920 portrait screen, with their routes computed at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void portraitScreen() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// worldBorders is static and shared, and no surface change runs here, so every test sets
		// it directly to the portrait values {-0.5625, 1, 0.5625, -1}.
		BaseObject.worldBorders = new float[] { -0.5625f, 1, 0.5625f, -1 };
	}

	@Test
	public void cometSpawnsAtTheTopFliesOutWaitsAndRespawns() throws Exception {
		CometObject comet = spawn(new CometObject(context));
		float x = get(comet, "xPos");
		assertEquals(1f, get(comet, "yPos"), 0f);
		assertTrue(Math.abs(x) <= 0.5625f);
		float vecX = get(comet, "mVecX");
		comet.move();
		// A single move adds exactly mVecX to x and lowers y below the top border at 1.
		assertEquals(x + vecX, get(comet, "xPos"), 1e-6f);
		assertTrue(get(comet, "yPos") < 1f);

		int moves = 0;
		while (!comet.isOutsideRenderingBorders()) {
			comet.move();
			moves++;
		}
		int waitFrames = ReflectionHelpers.getField(comet, "waitFrames");
		// Counting the move that carried the comet outside, waitFrames − 1 further moves are
		// expected to leave it idle. One more move plus a looper idle then restarts it at y = 1.
		for (int i = 1; i < waitFrames; i++) {
			comet.move();
		}
		assertTrue(ReflectionHelpers.<Boolean>getField(comet, "isIdle"));
		comet.move();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1f, get(comet, "yPos"), 0f);
		assertTrue(moves > 0);
	}

	@Test
	public void smallCometsGoToLayerMinus13AndMirrorWhenFlyingLeft() throws Exception {
		boolean sawSmall = false, sawLarge = false;
		for (int i = 0; i < 300 && !(sawSmall && sawLarge); i++) {
			CometObject comet = spawn(new CometObject(context));
			// Sizes below 0.025 count as small and expect layer -13 with the sort flag set; others
			// expect -11 and no flag. Up to 300 spawns must produce both kinds.
			boolean small = get(comet, "size") < 0.025f;
			sawSmall |= small;
			sawLarge |= !small;
			assertEquals(small ? -13 : -11, comet.getZIndex());
			assertEquals(small, comet.getSort());
			// The first texture coordinate is the cell's right edge unless the cell is mirrored.
			boolean left = get(comet, "mVecX") < 0;
			// On a 3-column sheet the first cell's right edge is u = 1/3; a comet flying left
			// expects 0 there instead.
			assertEquals(left ? 0f : 1f / 3, texCoords(comet).get(0), 1e-6f);
		}
		assertTrue(sawSmall && sawLarge);
	}

	@Test
	public void ufoRouteCrossesTheScreenWithSpeedAndLayerBySize() throws Exception {
		UFOObject ufo = spawn(new UFOObject(context));
		// It starts at x = -2, left of the screen, so it heads right.
		assertTrue(get(ufo, "mVecX") > 0);
		assertTrue(Math.abs(get(ufo, "yPos")) <= 1f);
		float size = get(ufo, "size");
		// For example, size 0.08 gives a speed of 310 − 80 = 230. Sizes below 0.1 expect layer -4
		// with the sort flag, and others expect -2 without it.
		assertEquals(310 - 1000 * size, get(ufo, "moveSpeed"), 1e-3f);
		assertEquals(size < 0.1f ? -4 : -2, ufo.getZIndex());
		assertEquals(size < 0.1f, ufo.getSort());

		// Off-screen calls count towards going idle, so it may take new routes before it enters.
		boolean wasInside = false;
		// This is bounded at 10000 moves and stops once the UFO has been on screen at least once
		// and is idle.
		for (int i = 0; i < 10000 && !(wasInside && ReflectionHelpers.<Boolean>getField(ufo, "isIdle")); i++) {
			ufo.move();
			shadowOf(Looper.getMainLooper()).idle();
			wasInside |= !ufo.isOutsideRenderingBorders();
		}
		// Having crossed, it must end past the right border at 0.5625, and its next route must
		// head left.
		assertTrue(wasInside && get(ufo, "xPos") > 0.5625f);
		ufo.move();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(get(ufo, "mVecX") < 0);
	}

	@Test
	public void spriteSheetsPlayTheirCellsThenRestart() {
		CometObject comet = new CometObject(context);
		// A 3x3 sheet: the cell advances every second draw, six cells, then back to the first.
		for (int draw = 1; draw <= 12; draw++) {
			texCoords(comet);
			// With cell = (draw / 2) % 6, draws 1 to 12 give cells 0,1,1,2,2,3,3,4,4,5,5,0. Draw 7
			// gives cell 3, so u = 0 and v = 1/3.
			int cell = (draw / 2) % 6;
			assertEquals((cell % 3) / 3f, get(comet, "currentU"), 1e-5f);
			assertEquals((cell / 3) / 3f, get(comet, "currentV"), 1e-5f);
		}
		UFOObject ufo = new UFOObject(context);
		// A 5x5 sheet: all 25 cells, then back to the first.
		for (int draw = 1; draw <= 50; draw++) {
			texCoords(ufo);
			// Cells run 0 to 24 in rows of five, each 0.2 wide. Draw 50 gives 25 % 25 = 0, so the
			// sheet is back at the first cell.
			int cell = (draw / 2) % 25;
			assertEquals((cell % 5) * 0.2f, get(ufo, "currentU"), 1e-5f);
			assertEquals((cell / 5) * 0.2f, get(ufo, "currentV"), 1e-5f);
		}
	}

	private <T extends BaseObject> T spawn(T object) throws Exception {
		object.initialize(context, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return object;
	}

	private static float get(Object object, String field) {
		return ReflectionHelpers.<Float>getField(object, field);
	}

	private static FloatBuffer texCoords(Object sprite) {
		// getTexCoordData is private and called by reflection; the animation test counts each call
		// as one draw.
		return ReflectionHelpers.callInstanceMethod(sprite, "getTexCoordData");
	}
}
