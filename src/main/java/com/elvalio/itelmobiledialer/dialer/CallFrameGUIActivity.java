/*
 * Drives the in-call screen. It shows the remote number with the contact name and photo, and turns
 * call buttons, dialpad keys and hardware call keys into local broadcasts, each carrying one
 * string extra through sendDialerBroadcast. onCreate lays out the toggles by API level, registers
 * dialerReceiver for messages coming back, and takes a wake lock, a Wi-Fi lock and the proximity
 * sensor. onDestroy releases each of these and sends stop commands for the speaker, mute and
 * Bluetooth toggles that are still checked. Bluetooth is turned on either through a system enable
 * request answered in onActivityResult or, from API 11, through a headset profile proxy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaCounters;
import com.elvalio.itelmobiledialer.media.MediaFlags;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.DtmfTonePlayer;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

/**
 * Listens only to the proximity sensor registered in onCreate, whose readings show or hide the
 * whole layout.
 */
@SuppressLint("NewApi")
public class CallFrameGUIActivity extends Activity implements
		SensorEventListener {

	/**
	 * Static so other classes can read whether the speaker was last requested on; setSpeaker
	 * writes it and onCreate clears it for each new call.
	 */
	public static volatile boolean speakerOn;

	private ImageView contactImage;
	private TextView nameView;

	/**
	 * Created in onCreate on the main thread; proximity events are delivered through it and the
	 * delayed FinishRunnable is posted to it.
	 */
	private Handler handler;

	private ToggleButton speakerButton;

	private ToggleButton muteButton;

	BluetoothAdapter bluetoothAdapter;

	private BroadcastReceiver dialerReceiver;

	LinearLayout qualityBar;

	TextView linkQualityText;

	ImageView linkQualityImage;

	BluetoothHeadset bluetoothHeadset;

	ToggleButton bluetoothButton;

	/**
	 * Read only in onResume: while the call is still going, a set flag requests the headset proxy
	 * again if the adapter is on, or unchecks the Bluetooth button if it is off, and the flag is
	 * then cleared.
	 */
	boolean bluetoothRestorePending;

	DtmfTonePlayer dtmfTonePlayer;

	private final boolean isStopped;

	private TextView numberView;

	private TextView enterNumberView;

	private LinearLayout endCallButtonSpace;
	private LinearLayout acceptDeclineButtonSpace;

	/**
	 * Fixed to KEYCODE_CALL in the constructor, so onKeyDown treats the hardware call key as
	 * accept.
	 */
	private final int acceptKeyCode;

	private SensorManager sensorManager;

	private ToggleButton soundButton;

	private ViewGroup soundControlPanel;

	private ImageView soundControlButton;

	private MultiDirectionSlidingDrawer dialpadDrawer;

	private LinearLayout muteButtonBack;
	private LinearLayout bluetoothButtonBack;
	private LinearLayout speakerButtonBack;
	private LinearLayout soundButtonBack;

	private SeekBar inControl;

	private SeekBar outControl;

	private Sensor mProximity;
	int sensorState;
	int displayState;
	ImageView handleImage;

	/**
	 * Stays null when newWakeLock throws in onCreate, so both acquire and release check for null
	 * first.
	 */
	PowerManager.WakeLock myWakeLock;
	private int layoutState = 1;
	private WifiManager.WifiLock wifiLock;
	SharedPreferences preferences;
	/**
	 * Volume stream in effect before this screen switches to the ring or voice call stream;
	 * onDestroy restores it.
	 */
	private int previousVolumeStream;

	/**
	 * The volume label ids start at level 1, so clearVolumeLabel has a label to reset before any
	 * level has been chosen.
	 */
	public CallFrameGUIActivity() {
		isStopped = false;
		bluetoothAdapter = null;
		bluetoothRestorePending = false;
		headsetCount = 0;
		bluetoothDevice = null;
		soundPanelOpen = false;
		inControlId = "in_control_1";
		outControlId = "out_control_1";
		durationUpdates = 0;
		acceptKeyCode = KeyEvent.KEYCODE_CALL;
		dialerReceiver = new CallStatusReceiver(this);
	}

	// Turns the label of the previously selected volume level back to white
	void clearVolumeLabel(SeekBar seekBar) {
		String labelId;
		// Only the in_control bar uses inControlId; any other seek bar resets the out label.
		if (seekBar.getId() == R.id.in_control) {
			labelId = inControlId;
		} else {
			labelId = outControlId;
		}
		if (labelId != null) {
			((TextView) findViewById(getResources().getIdentifier(labelId,
					"id", getPackageName()))).setTextColor(Color.WHITE);
		}
	}

	// Remembers and highlights the label of the selected volume level
	void highlightVolumeLabel(SeekBar seekBar, int level) {
		String labelId;
		if (seekBar.getId() == R.id.in_control) {
			// Label views are looked up by name at runtime, so level 3 on this bar maps to the
			// view id named in_control_3, and the name is kept for the next clear.
			labelId = "in_control_" + level;
			inControlId = labelId;
		} else {
			labelId = "out_control_" + level;
			outControlId = labelId;
		}
		((TextView) findViewById(getResources().getIdentifier(labelId, "id",
				getPackageName()))).setTextColor(Color.GREEN);
	}

	/** Called when the activity is first created. */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static state shared with other classes is set to zero so each call starts with the
		// speaker off and the media counter and flag at zero.
		speakerOn = false;
		durationUpdates = 0;
		MediaCounters.count = 0;
		MediaFlags.enabled = 0;
		// Saved before the incoming branch below switches to the ring stream, so onDestroy can put
		// it back.
		previousVolumeStream = getVolumeControlStream();
		setContentView(R.layout.callframe);

		handler = new Handler();

		qualityBar = (LinearLayout) findViewById(R.id.quality_bar);
		qualityBar.setVisibility(View.INVISIBLE);
		linkQualityText = (TextView) findViewById(R.id.link_quality);
		linkQualityImage = (ImageView) findViewById(R.id.link_quality_image);
		soundControlButton = (ImageView) findViewById(R.id.sound_control_button);

		soundControlPanel = (LinearLayout) findViewById(R.id.sound_control_panel);
		dialpadDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer);
		handleImage = (ImageView) findViewById(R.id.handle);
		dialpadDrawer.setOnCloseCallback(new DtmfPadCloseListener(this));
		dialpadDrawer.setOnOpenCallback(new DtmfPadOpenListener(this));
		endCallButtonSpace = (LinearLayout) findViewById(R.id.endcall_button_space);
		acceptDeclineButtonSpace = (LinearLayout) findViewById(R.id.accept_decline_button_space);
		statusView = (TextView) findViewById(R.id.statustview);
		timerView = (TextView) findViewById(R.id.timertview);
		numberView = (TextView) findViewById(R.id.numtview);
		nameView = (TextView) findViewById(R.id.nametview);
		enterNumberView = (TextView) findViewById(R.id.enternumber);
		contactImage = (ImageView) findViewById(R.id.contact_image);
		muteButton = (ToggleButton) findViewById(R.id.mute_button);
		muteButton.setOnCheckedChangeListener(new MuteCheckedListener(this));
		bluetoothButton = (ToggleButton) findViewById(R.id.bluetooth_button);
		bluetoothButton.setOnCheckedChangeListener(new BluetoothCheckedListener(
				this));
		speakerButton = (ToggleButton) findViewById(R.id.speaker_button);
		speakerButton
				.setOnCheckedChangeListener(new SpeakerCheckedListener(this));
		soundButton = (ToggleButton) findViewById(R.id.sound_button);
		soundButton.setOnCheckedChangeListener(new SoundCheckedListener(this));

		muteButtonBack = (LinearLayout) findViewById(R.id.mute_button_back);
		bluetoothButtonBack = (LinearLayout) findViewById(R.id.bluetooth_button_back);
		speakerButtonBack = (LinearLayout) findViewById(R.id.speaker_button_back);
		soundButtonBack = (LinearLayout) findViewById(R.id.sound_button_back);

		inControl = (SeekBar) findViewById(R.id.in_control);

		inControl.setOnSeekBarChangeListener(new InControlSeekListener(this));

		outControl = (SeekBar) findViewById(R.id.out_control);
		outControl.setOnSeekBarChangeListener(new OutControlSeekListener(this));

		linkQualityText.setVisibility(View.GONE);
		linkQualityImage.setVisibility(View.GONE);
		// Below API 9 mute and sound are shown, on 9 and 10 mute and Bluetooth, from 11 mute,
		// speaker and Bluetooth; each button's background follows its button.
		if (Build.VERSION.SDK_INT < 9) {
			muteButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.GONE);
			muteButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.GONE);

		} else if (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT < 11) {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.GONE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.GONE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		} else {
			muteButton.setVisibility(View.VISIBLE);
			speakerButton.setVisibility(View.VISIBLE);
			bluetoothButton.setVisibility(View.VISIBLE);
			soundButton.setVisibility(View.GONE);
			muteButtonBack.setVisibility(View.VISIBLE);
			speakerButtonBack.setVisibility(View.VISIBLE);
			bluetoothButtonBack.setVisibility(View.VISIBLE);
			soundButtonBack.setVisibility(View.GONE);
		}
		dtmfTonePlayer = new DtmfTonePlayer();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// The default layout offers accept and decline; the from_dialer extra below may switch it
		// to the end call button.
		acceptDeclineButtonSpace.setVisibility(View.VISIBLE);
		endCallButtonSpace.setVisibility(View.GONE);
		// Registered before any command is broadcast below, so replies that arrive during setup
		// reach dialerReceiver; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
		String fromDialer = getIntent().getStringExtra("from_dialer");

		// A missing or unrecognised from_dialer value leaves the status text unset and the accept
		// and decline buttons showing.
		if (fromDialer != null) {
			if (fromDialer.compareTo("incoming") == 0) {
				statusView.setText(getString(R.string.incoming_call));
				setVolumeControlStream(AudioManager.STREAM_RING);
				findViewById(R.id.endcall_button_space).setVisibility(
						View.INVISIBLE);
				findViewById(R.id.accept_decline_button_space).setVisibility(
						View.VISIBLE);
			}

			else if (fromDialer.compareTo("outgoing") == 0) {
				statusView.setText(getString(R.string.calling));
				showEndCallButton();
			}

		}

		String remoteNumber = getIntent().getStringExtra("number");
		numberView.setText(remoteNumber);

		// Falls back to the unknown-caller string when no name is found; the photo falls back from
		// a bitmap to a photo URI, and with neither the image view keeps its layout default.
		String callerName = ContactUtils.getContactName(this, remoteNumber);
		if (callerName == null)
			callerName = getString(R.string.unknown);

		nameView.setText(callerName);

		Bitmap icon = ContactUtils.getContactPhoto(this, remoteNumber);
		if (icon == null) {
			Uri path = ContactUtils.getContactPhotoUri(this, remoteNumber);
			if (path != null)
				contactImage.setImageURI(path);
		} else {
			contactImage.setImageBitmap(icon);
		}

		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

		// A failure here is swallowed and leaves myWakeLock null.
		try {
			myWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "MobileDialer");
		} catch (Exception e) {

		}
		sensorManager = (SensorManager) this
				.getSystemService(SENSOR_SERVICE);
		mProximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		// Started with fromDialogue set, the call is accepted at once by broadcasting accept.
		if (getIntent().getBooleanExtra("fromDialogue", false)) {
			acceptCall();
		}
		// Readings arrive on handler; the listener is removed in onDestroy.
		sensorManager.registerListener(this, mProximity,
				SensorManager.SENSOR_DELAY_NORMAL, handler);
		if (myWakeLock != null)
			myWakeLock.acquire();

		// Together these flags let the screen appear over the lock screen, wake the display and
		// keep it on during the call.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A full Wi-Fi lock keeps the radio active during the call; a failure is logged and the
		// call goes on without it.
		try {
			WifiManager manager = (WifiManager) getApplicationContext()
					.getSystemService(WIFI_SERVICE);
			wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"MobileDialer");
			wifiLock.acquire();
		} catch (Exception e) {
			Log.e("MobileDialer", "WifiLock: ", e);
		}
		preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		AudioManager mAudioManager = (AudioManager) (this
				.getSystemService(AUDIO_SERVICE));
		// Playing music is asked to pause and a flag is saved, so onDestroy resumes playback only
		// when this screen paused it.
		if (mAudioManager.isMusicActive()) {
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "pause");

			sendBroadcast(i);
			setMusicPauseFlag(preferences, true);
		}

	}

	/**
	 * Uses commit, so the flag is written before the method returns.
	 */
	private static void setMusicPauseFlag(SharedPreferences preferences,
			boolean flag) {
		preferences.edit().putBoolean("music_pause_request_flag", flag)
				.commit();
	}

	public void onClick(View view) {

		// Accept and decline map to the same accept and reject broadcasts as the hardware call
		// keys in onKeyDown.
		switch (view.getId()) {
		case R.id.endcall_button:
			rejectCall();
			break;
		case R.id.accept_button:
			acceptCall();
			break;
		case R.id.decline_button:
			rejectCall();
			break;
		case R.id.sound_control_button:
		case R.id.close_button:
			// Both the panel button and its close button toggle the same panel; soundPanelOpen
			// keeps the icon and the visibility in step.
			if (!soundPanelOpen) {
				soundControlButton.setImageResource(R.drawable.gain_on);
				soundControlPanel.setVisibility(View.VISIBLE);
			} else {
				soundControlButton.setImageResource(R.drawable.gain_off);
				soundControlPanel.setVisibility(View.GONE);
			}
			soundPanelOpen = !soundPanelOpen;
			break;
		// Each dialpad key sends its character as a send_dtmf extra, appends it to the shown
		// digits and plays a local tone; tone indexes follow the digit, with star as 10 and hash
		// as 11.
		case R.id.cp_one:
			sendDialerBroadcast("send_dtmf", "1");
			enterNumberView.setText(enterNumberView.getText().toString() + "1");
			dtmfTonePlayer.playTone(1);
			break;
		case R.id.cp_two:
			sendDialerBroadcast("send_dtmf", "2");
			enterNumberView.setText(enterNumberView.getText().toString() + "2");
			dtmfTonePlayer.playTone(2);
			break;
		case R.id.cp_three:
			sendDialerBroadcast("send_dtmf", "3");
			enterNumberView.setText(enterNumberView.getText().toString() + "3");
			dtmfTonePlayer.playTone(3);
			break;
		case R.id.cp_four:
			sendDialerBroadcast("send_dtmf", "4");
			enterNumberView.setText(enterNumberView.getText().toString() + "4");
			dtmfTonePlayer.playTone(4);
			break;
		case R.id.cp_five:
			sendDialerBroadcast("send_dtmf", "5");
			enterNumberView.setText(enterNumberView.getText().toString() + "5");
			dtmfTonePlayer.playTone(5);
			break;
		case R.id.cp_six:
			sendDialerBroadcast("send_dtmf", "6");
			enterNumberView.setText(enterNumberView.getText().toString() + "6");
			dtmfTonePlayer.playTone(6);
			break;
		case R.id.cp_seven:
			sendDialerBroadcast("send_dtmf", "7");
			enterNumberView.setText(enterNumberView.getText().toString() + "7");
			dtmfTonePlayer.playTone(7);
			break;
		case R.id.cp_eight:
			sendDialerBroadcast("send_dtmf", "8");
			enterNumberView.setText(enterNumberView.getText().toString() + "8");
			dtmfTonePlayer.playTone(8);
			break;
		case R.id.cp_nine:
			sendDialerBroadcast("send_dtmf", "9");
			enterNumberView.setText(enterNumberView.getText().toString() + "9");
			dtmfTonePlayer.playTone(9);
			break;
		case R.id.cp_star:
			sendDialerBroadcast("send_dtmf", "*");
			enterNumberView.setText(enterNumberView.getText().toString() + "*");
			dtmfTonePlayer.playTone(10);
			break;
		case R.id.cp_zero:
			sendDialerBroadcast("send_dtmf", "0");
			enterNumberView.setText(enterNumberView.getText().toString() + "0");
			dtmfTonePlayer.playTone(0);
			break;
		case R.id.cp_hash:
			sendDialerBroadcast("send_dtmf", "#");
			enterNumberView.setText(enterNumberView.getText().toString() + "#");
			dtmfTonePlayer.playTone(11);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.activityResumed();

		// When SIPProvider reports READY the screen closes at once; otherwise a pending Bluetooth
		// restore is handled.
		if (SIPProvider.callState == CallState.READY) {
			finish();
		} else {
			// The profile proxy needs API 11 or later; below that, a pending restore with the
			// adapter on only clears the flag.
			if (bluetoothRestorePending && Build.VERSION.SDK_INT >= 11
					&& bluetoothAdapter.isEnabled()) {
				bluetoothProfileListener = new BluetoothToggleListener(this);
				bluetoothAdapter.getProfileProxy(this,
						bluetoothProfileListener, BluetoothProfile.HEADSET);

			} else if (bluetoothRestorePending
					&& !bluetoothAdapter.isEnabled()) {
				bluetoothButton.setChecked(false);
			}
			bluetoothRestorePending = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {

		// Teardown undoes onCreate: volume stream, receiver, audio toggles, sensor listener, wake
		// and Wi-Fi locks, and finally paused music.
		setVolumeControlStream(previousVolumeStream);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				dialerReceiver);

		// Stop commands go out only for toggles still checked, so the dialer side does not keep
		// speaker, mute or Bluetooth on after this screen closes.
		if (speakerButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_speaker");
		}

		if (muteButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_mute");
		}

		if (bluetoothButton.isChecked()) {
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}

		sensorManager.unregisterListener(this);
		// Locks are released only while held, because releasing a wake lock that is not held
		// throws.
		if (myWakeLock != null) {
			if (myWakeLock.isHeld())
				myWakeLock.release();
		}
		if (wifiLock != null && wifiLock.isHeld()) {
			wifiLock.release();
		}
		// Playback resumes only when onCreate paused it, and the flag is cleared so a later call
		// does not resume it again.
		if (preferences.getBoolean("music_pause_request_flag", false)) {
			Log.i("VideoCallFrameActivity", "On sendBroadcastPlayMusic");
			Intent i = new Intent("com.android.music.musicservicecommand");
			i.putExtra("command", "play");
			sendBroadcast(i);
			setMusicPauseFlag(preferences, false);
		}
		super.onDestroy();

	}

	final void hideQualityBar() {
		qualityBar.setVisibility(View.INVISIBLE);
		// FinishRunnable calls finish(), so rejecting a call closes this screen 200 ms
		// after the reject broadcast is sent.
		handler.postDelayed(new FinishRunnable(), 200);
	}

	/**
	 * Every command to the dialer side passes through here as a local broadcast with one string
	 * extra, such as from_call=reject or send_dtmf=5.
	 */
	void sendDialerBroadcast(String name, String value) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(name, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The pressing device's character map turns the key code into the character it prints, so
		// digit, star and hash keys are matched on any keyboard layout.
		final KeyCharacterMap keyCharacterMap = KeyCharacterMap.load(event.getDeviceId());
        int keyNumber = keyCharacterMap.getNumber(keyCode);
        // These keys are consumed without sending tones, so the system does not act on them during
        // a call.
        if ((keyNumber >= '0' && keyNumber <= '9') ||
            keyNumber == '#' || keyNumber == '*'||keyCode == KeyEvent.KEYCODE_DEL) { // Numeric keys or <'#'> or <*> or <backspace> are pressed
                
            return true;
        } else if (keyCode == acceptKeyCode) { // call button pressed
        	acceptCall();
        	return true;
        } else if (keyCode == KeyEvent.KEYCODE_ENDCALL) { // end call button pressed
        	rejectCall();
        	return true;
        }
			
		return false;
		
	}

	private void acceptCall() {
		sendDialerBroadcast("from_call", "accept");
	}

	/**
	 * Rejecting also hides the quality bar, which schedules this screen to close.
	 */
	private void rejectCall() {
		sendDialerBroadcast("from_call", "reject");
		hideQualityBar();
	}

	/**
	 * From here the volume keys control the voice call stream and only the end call button shows;
	 * onCreate calls this for outgoing calls.
	 */
	final void showEndCallButton() {
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		findViewById(R.id.accept_decline_button_space).setVisibility(
				View.INVISIBLE);
		findViewById(R.id.endcall_button_space).setVisibility(View.VISIBLE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Window mWindow = getWindow();
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		ViewGroup flaParent = (ViewGroup) mWindow.getDecorView()
				.findViewById(android.R.id.content);
		View mView = flaParent.getChildAt(0);

		// A reading above zero, such as 5.0, means nothing is close: the layout shows and
		// fullscreen is cleared; a reading of 0.0 hides the layout and sets fullscreen while
		// something covers the sensor.
		if (event.values[0] > 0.0) {
			mParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.VISIBLE);
		} else {
			mParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			mView.setVisibility(View.INVISIBLE);
		}
		mWindow.setAttributes(mParams);
	}

	/**
	 * With the adapter off, the user is asked to enable it under request code 100 and
	 * onActivityResult calls back here on success; with it on, API 11 and up go through the
	 * headset profile proxy, while older versions broadcast start_bluetooth directly.
	 */
	final void setBluetoothOn(boolean set) {
		if (set) {
			if (!bluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 100);
			} else {
				if (Build.VERSION.SDK_INT >= 11) {
					bluetoothProfileListener = new BluetoothConnectListener(
							this);

					bluetoothAdapter.getProfileProxy(this,
							bluetoothProfileListener, BluetoothProfile.HEADSET);
				} else {
					Toast.makeText(this,
							getString(R.string.bluetooth_on),
							Toast.LENGTH_LONG).show();
					sendDialerBroadcast("from_call", "start_bluetooth");
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.bluetooth_off),
					Toast.LENGTH_SHORT).show();
			sendDialerBroadcast("from_call", "stop_bluetooth");
		}
	}

	/**
	 * Holds the last listener given to getProfileProxy, either the connect listener from
	 * setBluetoothOn or the restore listener from onResume.
	 */
	private BluetoothProfile.ServiceListener bluetoothProfileListener;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 matches the enable request in setBluetoothOn; a refusal unchecks the button so
		// it matches the adapter state.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				setBluetoothOn(true);
			} else {
				bluetoothButton.setChecked(false);
			}
		}
	}

	void setMute(boolean mute) {
		if (mute) {
			sendDialerBroadcast("from_call", "start_mute");
		} else {
			sendDialerBroadcast("from_call", "stop_mute");
		}
	}

	void setSpeaker(boolean on) {
		if (on) {
			sendDialerBroadcast("from_call", "start_speaker");
			// speakerOn is set after the broadcast goes out, recording the state just requested.
			speakerOn = true;
		} else {
			sendDialerBroadcast("from_call", "stop_speaker");
			speakerOn = false;
		}
	}

	/**
	 * The meaning is inverted: true stops sound and false starts it.
	 */
	void setSoundStopped(boolean stopped) {
		if (stopped) {
			sendDialerBroadcast("from_call", "stop_sound");
		} else {
			sendDialerBroadcast("from_call", "start_sound");
		}
	}

	// Rates the link from the share of missing packets
	void updateLinkQuality() {
		// With no packets received since the last check, the link shows as a network error and
		// neither counter is reset.
		if (PacketStats.getReceivedCount() == 0) {
			linkQualityText.setText(getString(R.string.quality_network_error));
			linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
		} else {
			// Missing packets are divided by 5 with integer division: 100 missing gives 20 and
			// reads good, 150 gives 30 and reads medium, 205 gives 41 and reads poor.
			int missingPercent = PacketStats.getMissingCount() / 5;
			// Both counts are reset so each call rates only the packets since the previous call.
			PacketStats.resetMissingCount();
			PacketStats.resetReceivedCount();
			Log.i("devlog", "missing % is " + missingPercent);
			if (missingPercent <= 20) {
				linkQualityText.setText(getString(R.string.quality_good));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_online);
			} else if (missingPercent <= 40) {
				linkQualityText.setText(getString(R.string.quality_medium));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_away);
			} else {
				linkQualityText.setText(getString(R.string.quality_poor));
				linkQualityImage.setBackgroundResource(android.R.drawable.presence_busy);
			}
			linkQualityText.setVisibility(View.GONE);
			linkQualityImage.setVisibility(View.GONE);
		}
	}

	int headsetCount;
	private BluetoothDevice bluetoothDevice;
	private boolean soundPanelOpen;

	TextView statusView;

	String inControlId;

	String outControlId;

	TextView timerView;

	int durationUpdates;

	@SuppressLint("HandlerLeak")
	private class FinishRunnable implements Runnable {

		public void run() {
			finish();

		}
	}
}
