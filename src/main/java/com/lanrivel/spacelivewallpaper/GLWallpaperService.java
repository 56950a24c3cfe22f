/*
 * Serves as the base for a live wallpaper drawn with OpenGL ES through a GLSurfaceView that
 * renders onto the wallpaper engine's surface holder. The engine lifecycle drives the view:
 * becoming visible resumes rendering, becoming hidden pauses it, and destroy detaches it.
 * Subclasses call setEGLContextClientVersion and then setRenderer from onCreate, after
 * super.onCreate has created the view. The engine also records the display rotation to pick a row
 * of rotationTable on each surface change, and notes half the accelerometer's range.
 */
package com.lanrivel.spacelivewallpaper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

abstract public class GLWallpaperService extends WallpaperService {
	public abstract class GLEngine extends Engine {

		protected WallpaperGLSurfaceView glSurfaceView;
		private SensorManager mSensorManager;

		protected Sensor mSensor;

		private Display mDisplay;
		private boolean rendererSet;
		/**
		 * One row per Display.getRotation value, 0 to 3.
		 */
		protected int [][] rotationTable = {{1,1,0,1}, {-1,1,1,0}, {-1,-1,0,1}, {1,-1,1,0}};
		protected int[] rotationValues;
		private int rotation;
		protected float range;
		OglRenderer renderer;

		public GLEngine() {
			super();
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			glSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
			
			WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			mDisplay = mWindowManager.getDefaultDisplay();
			rotation = mDisplay.getRotation();

			mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

			if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
				mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				// Stores half of the accelerometer's maximum range; it stays 0 when there is no
				// accelerometer.
				this.range = mSensor.getMaximumRange()/2.0f;
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			glSurfaceView.onDestroy();
		}

		@Override
		public void onVisibilityChanged(final boolean visible) {
			super.onVisibilityChanged(visible);				
			// The update is queued so renderer is only touched on the GL thread; queueEvent needs
			// the GL thread that setRenderer starts.
			if (rendererSet) {
				glSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						renderer.isPreview = isPreview();
					}
				});
			}
			
			if (visible) {
				glSurfaceView.onResume();
			} else {
				glSurfaceView.onPause();
			}
		}
		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			rotation = mDisplay.getRotation();
			rotationValues = rotationTable[rotation];
		}

		protected void setRenderer(GLSurfaceView.Renderer renderer) {
			glSurfaceView.setRenderer(renderer);
			rendererSet = true;
		}

		/**
		 * GLSurfaceView requires this to be called before setRenderer.
		 */
		protected void setEGLContextClientVersion(int version) {
			glSurfaceView.setEGLContextClientVersion(version);
		}

		protected class WallpaperGLSurfaceView extends GLSurfaceView {

			public WallpaperGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// Hands GLSurfaceView the engine's surface holder so it draws onto the wallpaper
				// instead of a window.
				return getSurfaceHolder();
			}

			public void onDestroy() {
				// onDetachedFromWindow ends the GL thread; this public wrapper exposes that
				// protected call to the engine.
				super.onDetachedFromWindow();
			}
		}
	}
}
