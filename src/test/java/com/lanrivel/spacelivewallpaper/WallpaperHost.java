package com.lanrivel.spacelivewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.service.wallpaper.WallpaperService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The system's part of running a live wallpaper, which Robolectric does not do.
 */
public final class WallpaperHost {

	private WallpaperHost() {
	}

	/** Makes the device report OpenGL ES 2. */
	public static void reportGlEs2() {
		ActivityManager activityManager = (ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = 0x20000;
		shadowOf(activityManager).setDeviceConfigurationInfo(info);
	}

	/**
	 * Starts the service, creates its engine, attaches it with the preview flag and calls its
	 * onCreate with its own surface holder.
	 */
	public static GLWallpaperService.GLEngine createEngine(Class<? extends WallpaperService> service, boolean preview)
			throws Exception {
		GLWallpaperService.GLEngine engine = (GLWallpaperService.GLEngine) Robolectric.setupService(service).onCreateEngine();
		// The system attaches an IWallpaperEngineWrapper, whose constructor needs a WallpaperManager
		// that cannot start under Robolectric at SDK 35; this one is made without it and carries
		// only the preview flag.
		Class<?> wrapperClass = Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper");
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object wrapper = ((sun.misc.Unsafe) unsafeField.get(null)).allocateInstance(wrapperClass);
		Field isPreview = wrapperClass.getDeclaredField("mIsPreview");
		isPreview.setAccessible(true);
		isPreview.setBoolean(wrapper, preview);
		Field wrapperField = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		wrapperField.setAccessible(true);
		wrapperField.set(engine, wrapper);
		engine.onCreate(engine.getSurfaceHolder());
		return engine;
	}

	/** Waits until the GL thread has run every event queued before this call. */
	public static boolean awaitGlThread(GLWallpaperService.GLEngine engine) throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		engine.glSurfaceView.queueEvent(done::countDown);
		return done.await(5, TimeUnit.SECONDS);
	}
}
