/*
 * Shows and changes the device's ringer mode and the volumes of five audio streams: ring,
 * notification, music, voice call and alarm. onCreate builds everything once through
 * initVolumeViews, which loads each stream's current and maximum volume from AudioManager into a
 * SeekBar and a "current/max" label. It then attaches listeners that write a new level back only
 * when a drag ends. Ring and notification are linked: changing one re-reads the other, and the
 * ringer-mode radio group disables and zeroes both in silent or vibrate mode. Choosing silent
 * first passes through ensureNotificationPolicyAccess, while updateRadioButtons matches the radios
 * and bar enablement to the system's current mode.
 */
package org.garvivo.android.characterbattery.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import base.BaseActivity;

import org.garvivo.android.characterbattery.R;
import org.garvivo.android.characterbattery.ad.AdLoader;

public class VolumeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initVolumeViews also calls setContentView, so the layout is in place before the ad
		// loader is started.
		initVolumeViews();

		new AdLoader(this).load();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	
	/**
	 * Returns whether the ringer may be switched to silent. Before Android M no grant is checked,
	 * so it is true at once; from M on it is true only if notification policy access is already
	 * granted. Otherwise it opens the system settings screen for that access, shows the
	 * permission_request toast and returns false, leaving the caller to undo the radio choice; the
	 * user has to pick silent again after granting.
	 */
	private boolean ensureNotificationPolicyAccess() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return true;
		}
		NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager.isNotificationPolicyAccessGranted()) {
			return true;
		}
		Intent intent = new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
		startActivity(intent);
		Toast.makeText(this, R.string.permission_request, Toast.LENGTH_LONG).show();
		return false;
	}

	private void initVolumeViews() {
		setContentView(R.layout.activity_volume);

		findViewById(R.id.ImageBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VolumeActivity.this.finish();
			}
		});
		
		// One AudioManager serves every listener below; the volume locals are never reassigned, so
		// the anonymous listeners can capture them as effectively final.
		final AudioManager audioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
		
		// RING
		int ringVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		int ringVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
		
		
		final SeekBar ringBar = findViewById(R.id.SeekBarVolumeRing);
		// setMax comes before setProgress because SeekBar clamps progress to its current max.
		ringBar.setMax(ringVolumeMax);
		ringBar.setProgress(ringVolume);
		final TextView ringText = findViewById(R.id.TextVolumeRing);
		// Label format is current over max, e.g. a ring volume of 5 out of 7 shows "5/7"; the same
		// format is used for every stream.
		ringText.setText(ringVolume + "/" + ringVolumeMax);
		
		// NOTIFICATION
		int notificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
		int notificationVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);

		final SeekBar notificationBar = findViewById(R.id.SeekBarVolumeNotification);
		notificationBar.setMax(notificationVolumeMax);
		notificationBar.setProgress(notificationVolume);
		final TextView notificationText = findViewById(R.id.TextVolumeNotification);
		notificationText.setText(notificationVolume + "/" + notificationVolumeMax);
		
		ringBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			// Starts at the stream's volume, then holds the last value from onProgressChanged.
			// Programmatic setProgress calls update it too. The volume is applied only when the touch
			// ends, so dragging does not play a tone at every step.
			private int progress = ringVolume;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				ringText.setText(progress + "/" + ringVolumeMax);
				
				// FLAG_PLAY_SOUND makes the system play a tone at the new level. The notification
				// stream is then read back instead of being assumed unchanged, so its bar and
				// label show whatever the system now reports after the ring change.
				audioManager.setStreamVolume(AudioManager.STREAM_RING, progress, AudioManager.FLAG_PLAY_SOUND);
				
				int newNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
				notificationText.setText(newNotificationVolume + "/" + notificationVolumeMax);
				// This setProgress also fires the notification listener's onProgressChanged,
				// keeping that listener's stored progress in step with the bar.
				notificationBar.setProgress(newNotificationVolume);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
				progress = pos;
			}
		});
		
		notificationBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			private int progress = notificationVolume;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				notificationText.setText(progress + "/" + notificationVolumeMax);
				
				audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, progress, AudioManager.FLAG_PLAY_SOUND);
				
				// Mirror of the ring listener: after the notification level is applied, the ring
				// bar and label are refreshed from the system, and setProgress updates the ring
				// listener's stored progress.
				int newRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
				ringText.setText(newRingVolume + "/" + ringVolumeMax);
				ringBar.setProgress(newRingVolume);				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
				progress = pos;
			}
		});
		
		// MUSIC
		int musicVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int musicVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		final SeekBar musicBar = findViewById(R.id.SeekBarVolumeMusic);
		musicBar.setMax(musicVolumeMax);
		musicBar.setProgress(musicVolume);
		final TextView musicText = findViewById(R.id.TextVolumeMusic);
		musicText.setText(musicVolume + "/" + musicVolumeMax);
		
		// Music, voice call and alarm are set on their own; unlike ring and notification, no other
		// bar is refreshed after the change.
		musicBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			private int progress = musicVolume;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				musicText.setText(progress + "/" + musicVolumeMax);

				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
				progress = pos;
			}
		});

		// CALL
		int voiceCallVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		int voiceCallVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		final SeekBar callBar = findViewById(R.id.SeekBarVolumeCall);
		callBar.setMax(voiceCallVolumeMax);
		callBar.setProgress(voiceCallVolume);
		final TextView callText = findViewById(R.id.TextVolumeCall);
		callText.setText(voiceCallVolume + "/" + voiceCallVolumeMax);
		
		callBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			private int progress = voiceCallVolume;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				callText.setText(progress + "/" + voiceCallVolumeMax);				

				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, progress, AudioManager.FLAG_PLAY_SOUND);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
				progress = pos;
			}
		});

		// ALARM
		int alarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		int alarmVolumeMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		final SeekBar alarmBar = findViewById(R.id.SeekBarVolumeAlarm);
		alarmBar.setMax(alarmVolumeMax);
		alarmBar.setProgress(alarmVolume);
		final TextView alarmText = findViewById(R.id.TextVolumeAlarm);
		alarmText.setText(alarmVolume + "/" + alarmVolumeMax);

		alarmBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			private int progress = alarmVolume;
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				alarmText.setText(progress + "/" + alarmVolumeMax);				

				audioManager.setStreamVolume(AudioManager.STREAM_ALARM, progress, AudioManager.FLAG_PLAY_SOUND);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int pos, boolean fromUser) {
				progress = pos;
			}
		});
		
		
		RadioGroup radioGroup = findViewById(R.id.RadioGroup);
		// Runs before the change listener is attached, so the check() inside it only sets the
		// initial radio and does not call setRingerMode.
		updateRadioButtons(audioManager, ringBar, notificationBar);
		
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Silent is applied only after ensureNotificationPolicyAccess returns true.
				if(checkedId == R.id.RadioSilent) {
					boolean permissionGranted = ensureNotificationPolicyAccess();
					if(!permissionGranted) {
						// Restores the radio to the system's actual mode. The listener is already
						// attached here, so that check() re-enters onCheckedChanged with the
						// restored id and applies the mode the system already has.
						updateRadioButtons(audioManager, ringBar, notificationBar);
						return;
					}
					ringBar.setEnabled(false);
					notificationBar.setEnabled(false);
					
					audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
					
					// Both bars and labels show zero; these setProgress calls also reset the
					// listeners' stored progress to 0.
					ringBar.setProgress(0);
					notificationBar.setProgress(0);
					ringText.setText("0/" + ringVolumeMax);
					notificationText.setText("0/" + notificationVolumeMax);
				}
				else if(checkedId == R.id.RadioManner) {
					ringBar.setEnabled(false);
					notificationBar.setEnabled(false);
					
					audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
					
					ringBar.setProgress(0);
					notificationBar.setProgress(0);
					ringText.setText("0/" + ringVolumeMax);
					notificationText.setText("0/" + notificationVolumeMax);

					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					// A 250 ms vibration confirms that vibrate mode was chosen.
					vibrator.vibrate(250);
				}
				else {
					// Any other id, including RadioNormal, lands here and re-enables both bars.
					ringBar.setEnabled(true);
					notificationBar.setEnabled(true);
					
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					
					// Volumes are read after setRingerMode so the bars show what the system
					// reports once normal mode is set, replacing the zeros shown in silent or
					// vibrate mode.
					int currentRingVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
					int currentNotificationVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
					
					ringBar.setProgress(currentRingVolume);
					notificationBar.setProgress(currentNotificationVolume);
					ringText.setText(currentRingVolume + "/" + ringVolumeMax);
					notificationText.setText(currentNotificationVolume + "/" + notificationVolumeMax);				
				}
			}
			
		});	
	}

	/**
	 * Maps the system's ringer mode to one radio button and enables the ring and notification bars
	 * only in normal mode; any mode other than silent or vibrate counts as normal. It changes
	 * views only, never the ringer mode, though check() fires any change listener already
	 * attached.
	 */
	private void updateRadioButtons(final AudioManager audioManager, SeekBar ringBar, SeekBar notificationBar) {
		int mode = audioManager.getRingerMode();
		RadioGroup radioGroup = findViewById(R.id.RadioGroup);
		if(mode == AudioManager.RINGER_MODE_SILENT) {
			ringBar.setEnabled(false);
			notificationBar.setEnabled(false);
			radioGroup.check(R.id.RadioSilent);
		}
		else if(mode == AudioManager.RINGER_MODE_VIBRATE) {
			ringBar.setEnabled(false);
			notificationBar.setEnabled(false);
			radioGroup.check(R.id.RadioManner);
		}
		else {
			ringBar.setEnabled(true);
			notificationBar.setEnabled(true);
			radioGroup.check(R.id.RadioNormal);
		}
	}
}
