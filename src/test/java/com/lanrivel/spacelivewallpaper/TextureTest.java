/*
 * Checks texture loading. Every listed name, in both its normal and Low form, must load to a
 * distinct nonzero handle. Malformed PKM streams must throw IOException.
 * BackgroundObject.switchBackground must pick a file by number and keep its old handle when
 * loading fails. The name of the file it tried is recovered from the stack trace printed to
 * System.err.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

	private static final String[] NAMES = { "bg", "bg2", "bg3", "cometTex", "ufoTex", "starsTex", "planetTex" };

	@Test
	public void everyTextureLoadsOnNormalAndSmallScreens() throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		assertFalse(SystemHelper.isSmallScreen(context));
		Set<Integer> handles = new HashSet<>();
		for (boolean small : new boolean[] { false, true }) {
			for (String name : NAMES) {
				int handle = TextureHelper.getTextureHandle(context, name, small);
				// add returns false on a repeat, so 14 loads must give 14 different handles.
				assertTrue(handle != 0 && handles.add(handle));
			}
		}
		RuntimeEnvironment.setQualifiers("small");
		// The setQualifiers call above changes the configuration, so the helper now reports a
		// small screen.
		assertTrue(SystemHelper.isSmallScreen(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aStreamThatIsNotPkmOrIsCutShortRaisesIOException() throws IOException {
		byte[] pkm = RuntimeEnvironment.getApplication().getAssets().open("textures/bg.pkm").readAllBytes();
		byte[] notPkm = pkm.clone();
		notPkm[0] = 'X';
		byte[] cutShort = new byte[pkm.length - 1];
		System.arraycopy(pkm, 0, cutShort, 0, cutShort.length);
		TextureHelper.loadETCTexture(new ByteArrayInputStream(pkm));
		// A wrong first magic byte fails the PKM check. One byte short leaves the final block
		// readFully at end of stream. Three bytes run out inside the six-byte magic.
		for (byte[] bad : new byte[][] { notPkm, cutShort, new byte[3] }) {
			try {
				TextureHelper.loadETCTexture(new ByteArrayInputStream(bad));
				fail();
			} catch (IOException expected) {
			}
		}
	}

	@Test
	public void switchBackgroundPicksTheFileAndKeepsTheHandleWhenItFails() throws IOException {
		// Numbers 2 and 3 pick bg2 and bg3, while 1, 0 and 7 all fall back to bg. On a small
		// screen the Low suffix is added.
		assertEquals("bg2", loadedBackground(2));
		assertEquals("bg3", loadedBackground(3));
		assertEquals("bg", loadedBackground(1));
		assertEquals("bg", loadedBackground(0));
		assertEquals("bg", loadedBackground(7));
		RuntimeEnvironment.setQualifiers("small");
		assertEquals("bg2Low", loadedBackground(2));
	}

	/**
	 * Switches to bg in a context whose assets lack the textures, and returns the name of the file
	 * that it tried.
	 */
	private static String loadedBackground(int bg) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		BackgroundObject background = new BackgroundObject(context, 1);
		background.initialize(context, 1);
		int handle = background.textureHandle;
		// These are the system's assets, which lack the app's textures, so every switch is
		// expected to fail and print its stack trace.
		Context noTextures = new ContextWrapper(context) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// printStackTrace writes to System.err, so it is captured with autoflush and restored in
		// finally even if the switch throws.
		System.setErr(new PrintStream(log, true));
		try {
			background.switchBackground(noTextures, bg);
		} finally {
			System.setErr(err);
		}
		assertTrue(handle != 0);
		// The failed load must leave the handle from the successful initialize unchanged.
		assertEquals(handle, background.textureHandle);
		// The test takes the first trace line to name the asset path, such as textures/bg2Low.pkm,
		// and cuts out the text between "textures/" and ".pkm".
		String first = log.toString().split("\n")[0];
		return first.substring(first.indexOf("textures/") + "textures/".length(), first.indexOf(".pkm"));
	}

}
