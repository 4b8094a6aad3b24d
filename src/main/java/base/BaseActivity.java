/*
 * Gives every activity of the app one shared helper that fetches AudioManager from the system
 * services and plays its key-click effect.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends Activity {

	/**
	 * Plays the system click sound, as feedback for a tap on a view that has none of its own.
	 */
	public void onClickFeedback() {
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
	}
}
