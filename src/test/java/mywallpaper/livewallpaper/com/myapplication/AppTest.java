/*
 * Tests the splash screen's timing and handoff, the set-wallpaper click, and ShowInterstitial when
 * no ad is loaded. Ad events are read back as the first word of each message logged under the tag
 * InterstitialAd.
 */
package mywallpaper.livewallpaper.com.myapplication;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanrivel.spacelivewallpaper.OGLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	@Test
	public void splashPulsesThenOpensMainActivityAfterTwoSecondsAndFinishes() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).create().resume();
		assertNotNull(splash.get().findViewById(R.id.splash_logo).getAnimation());
		// At 1999 ms nothing has started yet; one more millisecond reaches 2000 and starts
		// MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		Intent next = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The flags are compared exactly, so any flag besides FLAG_ACTIVITY_CLEAR_TOP fails the
		// test. By then the logo's animation must also be cleared.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertNull(splash.get().findViewById(R.id.splash_logo).getAnimation());
		// So that back from the main screen leaves the app.
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void setWallpaperShowsTheInterstitialAndOpensTheLiveWallpaperPreview() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// After setup the only event is the ad loaded at application start.
		assertEquals(List.of("loaded"), adEvents());
		// Requested at app start with the test devices.
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains(AdRequest.DEVICE_ID_EMULATOR));

		main.findViewById(R.id.set_wallpaper).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName(main, OGLWallpaperService.class),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		// Shown, closed, and the next one requested on close.
		assertEquals(List.of("loaded", "shown", "closed", "loaded"), adEvents());
	}

	@Test
	public void showInterstitialDoesNothingWhileNoAdIsLoaded() {
		MyApplication application = (MyApplication) RuntimeEnvironment.getApplication();
		// A freshly built InterstitialAd replaces the one loaded at start, so no ad is loaded and
		// no "shown" event may follow.
		ReflectionHelpers.setField(application, "interstitialAd", new InterstitialAd(application));
		application.ShowInterstitial();
		assertFalse(adEvents().contains("shown"));
	}

	/** The first word of each message that the ads stand-in logged. */
	private static List<String> adEvents() {
		List<String> events = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
			// For example, a message starting "loaded" becomes the event "loaded".
			events.add(item.msg.split(" ")[0]);
		}
		return events;
	}
}
