/*
 * Drives VolumeActivity under Robolectric against the shadow AudioManager. The seek bars must
 * mirror the stream levels at start and write them only when released. The radio buttons must
 * switch the ringer mode. Silent mode without notification policy access must send the user to
 * settings and fall back to normal.
 */
package org.garvivo.android.characterbattery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.garvivo.android.characterbattery.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VolumeActivityTest {

	private Context context;
	private AudioManager audioManager;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Setting progress alone does not act like a release, so the helper calls the bar listener's
	 * onStopTrackingTouch directly, which is when these tests expect the activity to write the
	 * level.
	 */
	private static void release(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void barsShowAndSetStreamVolumes() {
		// The levels are set before setupActivity so the bars read them while the activity is
		// created.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 4, 0);
		VolumeActivity activity = Robolectric.setupActivity(VolumeActivity.class);
		// The maximum comes from the shadow rather than a constant, so the label check holds for
		// whatever range the stream has; level 3 shows as 3/max.
		int musicMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		SeekBar musicBar = activity.findViewById(R.id.SeekBarVolumeMusic);
		assertEquals(3, musicBar.getProgress());
		assertEquals("3/" + musicMax, ((TextView)activity.findViewById(R.id.TextVolumeMusic)).getText().toString());

		// A tap without a drag keeps the level.
		release(musicBar, 3);
		assertEquals(3, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		release(musicBar, 5);
		assertEquals(5, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		// Letting go of the ring bar re-reads the notification level the system reports.
		audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 2, 0);
		release((SeekBar)activity.findViewById(R.id.SeekBarVolumeRing), 4);
		assertEquals(4, audioManager.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(2, ((SeekBar)activity.findViewById(R.id.SeekBarVolumeNotification)).getProgress());
		int notificationMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
		assertEquals("2/" + notificationMax, ((TextView)activity.findViewById(R.id.TextVolumeNotification)).getText().toString());

		activity.findViewById(R.id.ImageBack).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void radiosSetRingerMode() {
		// Granting notification policy access lets silent mode be set directly instead of first
		// asking for the permission.
		shadowOf((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
		VolumeActivity activity = Robolectric.setupActivity(VolumeActivity.class);
		SeekBar ringBar = activity.findViewById(R.id.SeekBarVolumeRing);

		((RadioButton)activity.findViewById(R.id.RadioManner)).performClick();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
		// Vibrate disables the ring bar and normal enables it again; choosing vibrate also buzzes
		// once for 250 ms.
		assertFalse(ringBar.isEnabled());
		assertEquals(250, shadowOf((Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		((RadioButton)activity.findViewById(R.id.RadioSilent)).performClick();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());

		((RadioButton)activity.findViewById(R.id.RadioNormal)).performClick();
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
		assertTrue(ringBar.isEnabled());
	}

	@Test
	public void silentWithoutPolicyAccessAsksForItAndGoesBack() {
		// No access is granted here, so choosing silent opens the policy access settings, shows
		// the permission toast and leaves both the ringer and the checked radio on normal.
		VolumeActivity activity = Robolectric.setupActivity(VolumeActivity.class);

		((RadioButton)activity.findViewById(R.id.RadioSilent)).performClick();

		assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(context.getString(R.string.permission_request), ShadowToast.getTextOfLatestToast());
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
		assertEquals(R.id.RadioNormal, ((RadioGroup)activity.findViewById(R.id.RadioGroup)).getCheckedRadioButtonId());
	}
}
