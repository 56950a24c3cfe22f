/*
 * Main screen with a single button whose click first asks the application to show its interstitial
 * ad and then asks the system to open the live-wallpaper preview for OGLWallpaperService.
 */
package mywallpaper.livewallpaper.com.myapplication;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrivel.spacelivewallpaper.OGLWallpaperService;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		this.findViewById(R.id.set_wallpaper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MyApplication) getApplication()).ShowInterstitial();

				// Opens the system's live-wallpaper preview for this wallpaper.
				Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
				// The component is built from this activity's package and the service class, which
				// tells the preview which wallpaper to show; AppTest checks this exact
				// ComponentName.
				intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
						new ComponentName(MainActivity.this, OGLWallpaperService.class));
				startActivity(intent);
			}
		});
	}
}
