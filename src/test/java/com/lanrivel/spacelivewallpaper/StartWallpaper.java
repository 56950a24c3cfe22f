/*
 * Walks the app end to end under Robolectric and prints five numbered steps: the splash handing
 * over to MainActivity, the set-wallpaper click and its intent, building the engine for the
 * component named in that intent, 600 rendered frames, and finally hiding and destroying the
 * engine. It asserts nothing, so a step fails only by throwing. WallpaperHost and direct calls to
 * the renderer take the places of the system and the GL thread.
 */
package com.lanrivel.spacelivewallpaper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

import mywallpaper.livewallpaper.com.myapplication.MainActivity;
import mywallpaper.livewallpaper.com.myapplication.R;
import mywallpaper.livewallpaper.com.myapplication.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app and its wallpaper with Robolectric as the host: the launcher, the system's
 * wallpaper picker and the GL thread's calls are done here, the rest by the app's own classes.
 * Run it with: mvn -q test -Dtest=StartWallpaper
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallpaper {

	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch).setup().get();
		System.out.println("1. " + RuntimeEnvironment.getApplication().getClass().getSimpleName() + " started "
				+ splash.getLocalClassName() + "; after 2 s it started " + waitForNextActivity(splash));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

		// Cleared so the printed interstitial messages are only those caused by this click.
		ShadowLog.clear();
		main.findViewById(R.id.set_wallpaper).performClick();
		Intent picker = shadowOf(main).getNextStartedActivity();
		ComponentName wallpaper = picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		System.out.println("2. \"Set wallpaper\" started " + picker + " for " + wallpaper.flattenToShortString()
				+ "; interstitial: " + ShadowLog.getLogsForTag("InterstitialAd").stream().map(item -> item.msg).toList());

		WallpaperHost.reportGlEs2();
		@SuppressWarnings("unchecked")
		Class<? extends WallpaperService> service = (Class<? extends WallpaperService>) Class.forName(wallpaper.getClassName());
		GLWallpaperService.GLEngine engine = WallpaperHost.createEngine(service, true);
		// The surface is created, then changed to 1080x1920, then made visible, which is the order
		// a system host would use.
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 1080, 1920);
		engine.onVisibilityChanged(true);
		WallpaperHost.awaitGlThread(engine);
		System.out.println("3. " + service.getSimpleName() + " engine visible, renderer " + engine.renderer
				+ ", preview " + engine.renderer.isPreview + ", rotation row " + Arrays.toString(engine.rotationValues));

		// The renderer callbacks run here on the test thread with null GL objects, so frames
		// interleave deterministically with the main-looper idles.
		engine.renderer.onSurfaceCreated(null, null);
		engine.renderer.onSurfaceChanged(null, 1080, 1920);
		for (int frame = 0; frame < 600; frame++) {
			engine.renderer.onDrawFrame(null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("4. 600 frames drawn; world borders " + Arrays.toString(BaseObject.worldBorders)
				+ ", landscape " + BaseObject.isLandscape);

		// Hidden before being destroyed, as a host would do.
		engine.onVisibilityChanged(false);
		engine.onDestroy();
		System.out.println("5. engine hidden and destroyed");
	}

	private static String waitForNextActivity(SplashScreen splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The main looper is advanced by the 2 s the splash waits.
		return shadowOf(splash).peekNextStartedActivity().getComponent().getShortClassName();
	}
}
