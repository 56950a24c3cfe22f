/*
 * Launch screen that pulses a logo and, after a fixed wait, hands over to MainActivity and closes
 * itself. onCreate prepares the intent and view, onResume starts the pulse and schedules the
 * hand-off, and onPause cancels it.
 */
package mywallpaper.livewallpaper.com.myapplication;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class SplashScreen extends Activity {

	private Intent nextAct;
	private ImageView imageView;
	private final Handler handler = new Handler();
	/**
	 * Kept so onPause can remove exactly the runnable that onResume posted.
	 */
	private Runnable openMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.startactivity);

		nextAct = new Intent(this, MainActivity.class);
		// CLEAR_TOP removes activities above an existing MainActivity in the task instead of
		// stacking another one on them.
		nextAct.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		imageView = this.findViewById(R.id.splash_logo);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Grows to 105% around the view's centre; REVERSE with INFINITE repeats shrinks it back,
		// taking 500 ms each way.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.05f, 1.0f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setDuration(500);

		imageView.startAnimation(scaleAnimation);

		// After two seconds, stops the pulse, opens MainActivity and finishes the splash; leaving
		// before then cancels the launch, and the next resume schedules it again.
		handler.postDelayed(openMain = new Runnable() {
			@Override
			public void run() {
				imageView.clearAnimation();
				startActivity(nextAct);
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(openMain);
	}
}
