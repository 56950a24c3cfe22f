/*
 * Concrete wallpaper service. Its engine creates an OglRenderer with an ES 2.0 context only when
 * the device reports support, and it tracks horizontal touch movement to tell taps from swipes.
 */
package com.lanrivel.spacelivewallpaper;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

public class OGLWallpaperService extends GLWallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new OpenGLES2Engine();
	}

	private class OpenGLES2Engine extends GLEngine {
		private float prev, deltaX, density;
		private boolean swiped;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			density = displayMetrics.density;

			ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
			// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0.
			// Without support, renderer stays null and onTouchEvent ignores every event.
			final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
			if (supportsEs2) {
				// Request an OpenGL ES 2.0 compatible context.
				setEGLContextClientVersion(2);
				renderer = new OglRenderer(OGLWallpaperService.this);
				setRenderer(renderer);
				
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event != null && renderer != null) {
				final int x = (int) event.getX();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					this.swiped = false;
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// Movement in dp, halved. For example, 3 px at density 2 gives (3 / 2) / 2 =
					// 0.75, which is above 0.5 and counts as a swipe.
					deltaX = ((x - prev) / density) / 2f;
					if (Math.abs(deltaX) > 0.5f) {
						swiped = true;
					}
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!swiped) {
						glSurfaceView.queueEvent(new Runnable() {
							@Override
							public void run() {
								// Tap without swipe: nothing to do
							}
						});
					} 
				}
				// prev updates on every event, so deltaX measures from the previous event, not
				// from the down event.
				prev = x;
			}
		}
	}
}
