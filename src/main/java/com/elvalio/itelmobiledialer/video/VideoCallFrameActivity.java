/*
 * Full-screen video call screen: remote video fills a view sized to the screen, the local camera
 * shows in a small draggable preview, and call controls go to the dialer as local broadcasts.
 * onCreate picks the video size from the bitrate preference, sizes the views, registers three
 * receivers and attaches the surface callbacks; the camera callback then calls createEncoder, and
 * startPlaying builds a player and receiver for a given rendering surface. Many fields are
 * package-private or static so that helper objects built with this activity, and static callers,
 * can reach them. onDestroy undoes the receivers, the speaker and the volume stream, and resumes
 * music only if this screen paused it.
 */
package com.elvalio.itelmobiledialer.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Camera.CameraInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraHandler;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.customview.PreviewTouchListener;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.Constants;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263PlusEncoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;
import com.elvalio.itelmobiledialer.video.player.HardwareVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.SoftwareVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiver.H263PlusReceiver;
import com.elvalio.itelmobiledialer.video.receiver.H263Receiver;
import com.elvalio.itelmobiledialer.video.receiver.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiver.VideoReceiver;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.net.SocketException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As SensorEventListener it shows the content when the first sensor value is above 0 and blanks
 * it, going fullscreen, otherwise.
 */
@SuppressLint("NewApi")
public class VideoCallFrameActivity extends Activity implements SensorEventListener
{
    /**
     * Only the reading itself matters, so accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    /**
     * Static, so EncodingSurfaceCallback and CameraHandler calls share it. It is reset whenever
     * surfaceCreated opens a new camera.
     */
    public static int cameraFacing = CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set from the current configuration in onCreate and passed to openCamera and switchCamera.
     */
    public static int orientation = Configuration.ORIENTATION_PORTRAIT;
    /**
     * Delay in milliseconds before the controls timer task runs, 5000 = 5 seconds.
     */
    public static final int TOUCH_HIDE_TIME = 5000;

    /**
     * Static so EncodingSurfaceCallback can reach it through the class; set in onCreate and null
     * before that.
     */
    public static SurfaceView cameraPreview = null;
    /**
     * Set by createEncoder once its codec branch finishes without throwing; this class never
     * resets it.
     */
    public static boolean encoderStarted = false;

    static String logTag = "VideoCallFrameActivity";
    private String remoteNumber;
    SharedPreferences preferences;

    /**
     * Static flag flipped by each hold button click.
     */
    public static boolean onHold = false;
    /**
     * Used both to send and to filter the open-decoder broadcast, so sender and receiver must
     * share this constant.
     */
    private final static String MANAGE_DECODER_ACTION = "open_ffmpeg_decoder";

    /**
     * Either MEDIUM or SMALL, kept in step by setMediumPreview and setSmallPreview.
     */
    public String previewSize = "MEDIUM";
    LinearLayout controlsLayout = null, durationLayout = null;
    DurationUpdater durationUpdater = new DurationUpdater(this);
    /**
     * Capture and decode size chosen in onCreate from the bitrate preference: 640x480 or 320x240.
     */
    int videoWidth, videoHeight;
    /**
     * Pixel size of the default display, filled in onCreate; 1.0 until then.
     */
    public static double screenWidth = 1.0;
    public static double screenHeight = 1.0;
    /**
     * Size given to the remote video view, computed in onCreate to fit the screen while keeping
     * the video's shape.
     */
    public static double videoViewWidth = 240, videoViewHeight = 320;
    /**
     * Index 2 matches the preference default read in onCreate.
     */
    String videoBitrate = Constants.VIDEO_BITRATES[2];
    VideoPlayer player = null;
    private H264ParameterSets h264Params = null;
    private WifiManager.WifiLock wifiLock;
    Encoder encoder = null;
    private ImageView muteButton, speakerButton;
    ImageView keypadButton;
    private ImageView holdButton;
    ImageView handleButton;
    private MultiDirectionSlidingDrawer dialpadDrawer;
    volatile boolean encodingStarted = false;
    /**
     * Set by startPlaying and null until then, which endCall checks.
     */
    VideoReceiver frameSource;
    float density;
    Timer timer;
    TimerTask timerTask;
    GestureDetector gestureDetector;
    Animation buttonsSlideUp, buttonsSlideDown, durationSlideUp, durationSlideDown;
    long lastTouchTime;
    SurfaceView videoPlayerView;
    SurfaceHolder.Callback videoSurfaceCallback, cameraSurfaceCallback;
    /**
     * 264, 263 or 2631998; replaced in onCreate by the intent's codec_type extra.
     */
    int codecType = 264;
    /**
     * Bound to the main looper so postUiUpdate runs its task on the UI thread from any thread.
     */
    Handler handler = null;
    CameraHandler cameraManager;
    PreviewTouchListener touchListener;
    Animation.AnimationListener buttonsAnimationListener, durationAnimationListener;
    /**
     * Saved in onCreate and restored in onDestroy so the volume keys go back to the stream they
     * controlled before.
     */
    private int previousVolumeStream;

    /**
     * Delivered to killReceiver while this activity is registered; the reason travels in the
     * video_crashed extra, and EncodingSurfaceCallback sends an empty one when teardown fails.
     */
    public static void sendKillBroadcast(Context context, String killReason) {
        Intent killVideoIntent = new Intent("kill_video_activity");
        killVideoIntent.putExtra("video_crashed", killReason);
        LocalBroadcastManager.getInstance(context).sendBroadcast(killVideoIntent);
    }

    private BroadcastReceiver killReceiver = new KillVideoReceiver(this);

    /**
     * Static so code without a reference to this activity can still reach openDecoderReceiver,
     * which listens between onCreate and onDestroy.
     */
    public static void sendOpenDecoderBroadcast(Context context) {
        Intent openDecoderIntent = new Intent(MANAGE_DECODER_ACTION);
        LocalBroadcastManager.getInstance(context).sendBroadcast(openDecoderIntent);
    }

    private BroadcastReceiver openDecoderReceiver = new OpenDecoderReceiver(this);

    BroadcastReceiver dialerReceiver = new DialerBroadcastReceiver(this);

    /**
     * Local copies of the dialer's mute and speaker state; onClick reads them to choose which
     * command to send next.
     */
    private boolean muted = false, speakerOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate");
        // Window features must be requested before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.video_main);
        handler = new Handler(this.getMainLooper());
        // Lets the call screen show over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Holds a full Wi-Fi lock for the call, released by releaseWifiLock; if it cannot be made,
        // the error is only logged and the call goes on.
        try {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MobileDialer");
            wifiLock.acquire();
        } catch (Exception e) {
            Log.e("MobileDialer", "WifiLock: ", e);
        }

        // Registered here and unregistered in onDestroy, so kill and open-decoder broadcasts reach
        // only a live activity.
        LocalBroadcastManager.getInstance(VideoCallFrameActivity.this).registerReceiver(killReceiver, new IntentFilter("kill_video_activity"));
        LocalBroadcastManager.getInstance(VideoCallFrameActivity.this).registerReceiver(openDecoderReceiver, new IntentFilter(MANAGE_DECODER_ACTION));

        preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
        // The preference holds an index into VIDEO_BITRATES, 2 by default.
        videoBitrate = Constants.VIDEO_BITRATES[preferences.getInt("video_bitrate",2)];

        // Indices 0 and 1 both give 640x480; every other bitrate gives 320x240.
        if( videoBitrate.equalsIgnoreCase(Constants.VIDEO_BITRATES[0])){
            videoWidth = 640;
            videoHeight = 480;
        }else if( videoBitrate.equalsIgnoreCase(Constants.VIDEO_BITRATES[1])){
            videoWidth = 640;
            videoHeight = 480;
        }else{
            videoWidth = 320;
            videoHeight = 240;
        }

        WindowManager wm = getWindowManager();
        // Display.getSize exists only from API 13; older releases use getWidth and getHeight.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR2) // 13
        {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }else{
            Display d = wm.getDefaultDisplay();
            screenWidth = d.getWidth();
            screenHeight = d.getHeight();
        }
        orientation = getResources().getConfiguration().orientation;
        density = getResources().getDisplayMetrics().density;

        videoPlayerView = (SurfaceView) findViewById(R.id.videoPlayer);
        cameraPreview = (SurfaceView) findViewById(R.id.cameraPreview);

        controlsLayout = (LinearLayout) findViewById(R.id.view);
        durationLayout = (LinearLayout) findViewById(R.id.durationView);
        nameView = (TextView) findViewById(R.id.nametview);
        timerView = (TextView) findViewById(R.id.timertview);
        speakerButton = (ImageView) findViewById(R.id.speaker_button);
        keypadButton = (ImageView) findViewById(R.id.keypad_button);
        muteButton = (ImageView) findViewById(R.id.mute_button);
        holdButton = (ImageView) findViewById(R.id.hold_button);

        dialpadDrawer = ((MultiDirectionSlidingDrawer) findViewById(R.id.dialpad_drawer));
        handleButton = (ImageView) findViewById(R.id.handle);
        dialpadDrawer.setOnDrawerOpenListener(new DialpadCloseListener(VideoCallFrameActivity.this));
        
        dialpadDrawer.setOnDrawerCloseListener(new DialpadHideListener(VideoCallFrameActivity.this));
        
        final ViewGroup.LayoutParams params = videoPlayerView.getLayoutParams();

        // The video is laid out portrait, so width and height trade places. Example: a 1080x1920
        // screen and 320x240 video give 1920/1080 = 1.78 > 320/240 = 1.33, so the view is 1080
        // wide and 1080*320/240 = 1440 tall. A wider screen fills the height instead, with width =
        // screenHeight*videoHeight/videoWidth.
        if(screenHeight/screenWidth > (double) videoWidth/videoHeight){
            videoViewWidth = screenWidth;
            videoViewHeight = screenWidth*videoWidth/videoHeight;
        }else{
            videoViewHeight = screenHeight;
            videoViewWidth = (screenHeight*videoHeight)/videoWidth;
        }

        params.width = (int) videoViewWidth;
        params.height = (int) videoViewHeight;
        videoPlayerView.setLayoutParams(params);
        try
        {
            // Puts the camera preview at the video view's left edge, halfway down to the view's
            // top.
            float viewLeft = videoPlayerView.getX();
            float viewTop = videoPlayerView.getY();
            float yShift =  viewTop/2;
            cameraPreview.setY(yShift);
            cameraPreview.setX(viewLeft);

        } catch (final Exception e) {
            e.printStackTrace();
        }

        // codec_type arrives as a string; a missing extras bundle or a non-numeric value throws
        // here and stops onCreate.
        codecType = Integer.parseInt(getIntent().getExtras().getString("codec_type"));
        remoteNumber = getIntent().getExtras().getString("number");
        nameView.setText(remoteNumber);
        // Shows the contact name when one is found, otherwise the raw number.
        String customName = ContactUtils.getContactName(this, remoteNumber);
        String remoteDisplay = remoteNumber;
        if (customName != null) {
            remoteDisplay = customName;
        }
        nameView.setText(remoteDisplay);
        durationUpdater.start();
        // The rest of setup happens in the surface callbacks; the camera one opens the camera and
        // encoder once the preview surface exists.
        cameraSurfaceCallback = new EncodingSurfaceCallback(VideoCallFrameActivity.this);
        videoSurfaceCallback = new VideoSurfaceCallback(VideoCallFrameActivity.this);

        cameraPreview.getHolder().addCallback(cameraSurfaceCallback);
        videoPlayerView.getHolder().addCallback(videoSurfaceCallback);
        
        buttonsAnimationListener = new ButtonsAnimationListener(this);

        durationAnimationListener = new DurationAnimationListener(this);

        // Buttons slide-down and duration slide-up share buttonsAnimationListener; buttons
        // slide-up and duration slide-down share durationAnimationListener.
        buttonsSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_down);
        buttonsSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.buttons_slide_up);
        buttonsSlideDown.setAnimationListener(buttonsAnimationListener);
        buttonsSlideUp.setAnimationListener(durationAnimationListener);
        durationSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_up);
        durationSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.duration_slide_down);
        durationSlideUp.setAnimationListener(buttonsAnimationListener);
        durationSlideDown.setAnimationListener(durationAnimationListener);
        // The first ControlsHideTask runs TOUCH_HIDE_TIME after start, on a daemon timer thread.
        lastTouchTime = 0;
        timer = new Timer(true);
        timerTask = new ControlsHideTask(this);
        timer.schedule(timerTask, TOUCH_HIDE_TIME);
        LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        // Lets the user drag the camera preview within the main layout; other touches go to
        // onTouchEvent and the gesture detector.
        touchListener = new PreviewTouchListener(this, VideoCallFrameActivity.this, cameraPreview, mainLayout);
        cameraPreview.setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(this, new GestureListener(this));
        // Volume keys control the call stream while this screen is shown.
        previousVolumeStream = getVolumeControlStream();
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // The speaker starts on; the headset check below may turn it back off.
        setSpeaker(true);

        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Playing music is paused by the music service command, and the flag records it so
        // onDestroy resumes only music this screen paused.
        if (am.isMusicActive()) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            sendBroadcast(i);
            setMusicPauseFlag(preferences, true);
        }
        if (am.isWiredHeadsetOn()) {
            setSpeaker(false);
        } else {
            setSpeaker(true);
        }
    }

    /**
     * commit writes at once, so the flag is stored before onDestroy reads it.
     */
    private static void setMusicPauseFlag(SharedPreferences preferences,
            boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("music_pause_request_flag", value);
        editor.commit();
    }

    TextView nameView, timerView;

    /**
     * Every touch goes to the gesture detector first; the default result is still returned, so the
     * detector never consumes the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume()
    {
        Log.i(logTag, "onResume");
        super.onResume();
        ActivityTracker.activityResumed();
        // A call already back in the READY state means there is nothing to show, so the screen
        // closes.
        if (SIPProvider.callState == CallState.READY) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Hands the new display rotation and the capture size to the camera handler; cameraManager
        // is only set in surfaceCreated and must exist by now.
        Display d = getWindowManager().getDefaultDisplay();
        cameraManager.updateRotation(d.getRotation(), videoWidth, videoHeight);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause()
    {
        Log.i(logTag, "onPause");
        ActivityTracker.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
    	
        Log.i(logTag, "onDestroy");
        // Undoes onCreate: stops duration updates, unregisters all three receivers, turns the
        // speaker off and restores the volume stream.
        durationUpdater.cancel();
        LocalBroadcastManager.getInstance(VideoCallFrameActivity.this).unregisterReceiver(killReceiver);
        LocalBroadcastManager.getInstance(VideoCallFrameActivity.this).unregisterReceiver(openDecoderReceiver);
        LocalBroadcastManager.getInstance(VideoCallFrameActivity.this).unregisterReceiver(dialerReceiver);
        setSpeaker(false);
        setVolumeControlStream(previousVolumeStream);
        
        // Music is resumed only when onCreate paused it, and the flag is cleared so a later call
        // starts fresh.
        if (preferences.getBoolean("music_pause_request_flag", false)) {
            Log.i(logTag, "On sendBroadcastPlayMusic");
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "play");
            sendBroadcast(i);
            setMusicPauseFlag(preferences, false);
        }

        super.onDestroy();
    }

    /**
     * Builds and starts the encoder for codecType: 264 gives H264Encoder, 2631998 H263PlusEncoder,
     * and any other value returns null. The frame size is handed to ColorFormatAndRotationHandler
     * height first, and the start time is in microseconds (nanoTime / 1000). On an exception the
     * activity is finished and the encoder built so far, possibly null, is returned.
     */
    protected final Encoder createEncoder() {
        Encoder encoder = null;
        try {
            if (codecType == 264) {
                Log.i(logTag,"VIDEO_SELECTED_CODEC_LIBRARY_FOR_NEXT_RUN_FOR_H264 : " + preferences.getString("video_selected_codec_for_next_run_for_h264",	"video_codec_library_undefined"));
                encoder = new H264Encoder(videoWidth, videoHeight, VideoCallFrameActivity.this);
                ColorFormatAndRotationHandler.setFrameSize(videoHeight, videoWidth);
                encoder.setStartTime(System.nanoTime() / 1000);
                encoder.start();

            } else if (codecType == 2631998) {

                encoder = new H263PlusEncoder(videoWidth, videoHeight, VideoCallFrameActivity.this);
                ColorFormatAndRotationHandler.setFrameSize(videoHeight, videoWidth);
                encoder.setStartTime(System.nanoTime() / 1000);
                encoder.start();
            }
            encoderStarted = true;
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
        return encoder;
    }

    /**
     * Sends the speaker command and updates the flag and button together; speakerButton must
     * already be found, which onCreate does before calling this.
     */
    private void setSpeaker(boolean enable) {
        if (enable) {
            sendDialerBroadcast("from_call", "start_speaker");
            speakerOn = true;
            speakerButton.setBackgroundResource(R.drawable.btn_rec_pressed);
        } else {
            sendDialerBroadcast("from_call", "stop_speaker");
            speakerOn = false;
            speakerButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
    }

    /**
     * Posts UiUpdateTask to the main looper, so callers on any thread can use it.
     */
    final void postUiUpdate()
    {
        handler.post(new UiUpdateTask(this));
    }

    /**
     * Every call command travels as one key/value extra on the dialer GUI action.
     */
    private void sendDialerBroadcast(String key, String value) {
        Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        i.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Handles the layout's buttons by view id; an id not matched below falls to the default, so a
     * new button needs its own case or its tag is sent as a digit.
     */
    public void onClick(View view)
    {
        switch (view.getId()) {
        case R.id.endcall_button:
            endCall();
            break;

        case R.id.mute_button:
            // The toast, the broadcast, the flag and the button background change together on each
            // click.
            if (!muted) {
                Toast.makeText(this, getString(R.string.mute_on), Toast.LENGTH_SHORT).show();
                sendDialerBroadcast("from_call", "start_mute");
                muted = true;
                muteButton.setBackgroundResource(R.drawable.btn_rec_pressed);
            } else {
                Toast.makeText(this, getString(R.string.mute_off), Toast.LENGTH_SHORT).show();
                sendDialerBroadcast("from_call", "stop_mute");
                muted = false;
                muteButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            break;
        case R.id.speaker_button:
            if (speakerOn) 
                setSpeaker(false);
            else
                setSpeaker(true);
            break;

        case R.id.keypad_button:
            // The keypad button background follows the drawer: pressed while open, transparent
            // once closed.
            if (!dialpadDrawer.isOpened()) {
                dialpadDrawer.open();
                keypadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
            } else {
                dialpadDrawer.close();
                keypadButton.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            break;
        case R.id.hold_button:
            // Only the shared static flag changes; no broadcast is sent from here.
            onHold = !onHold;
            break;
        case R.id.cameraSwitchButton:
            Toast.makeText(getApplicationContext(), "Switching Camera", Toast.LENGTH_SHORT).show();
            // Reuses the current capture size and orientation for the other camera.
            cameraManager.switchCamera(videoWidth, videoHeight, orientation);
            break;
        default:
            // the keypad drawer's keys carry their DTMF digit as tag
            sendDialerBroadcast("send_dtmf", (String) view.getTag());
        }

    }

    /**
     * Resizes the preview to 120x160 dp, rounded to pixels: at density 2.0, (int)(120*2+0.5) = 240
     * and (int)(160*2+0.5) = 320 px.
     */
    public final void setMediumPreview() {
        final View parent = (View) cameraPreview.getParent();
        final ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();
        params.width = (int) (120 * density + 0.5f);
        params.height = (int) (160 * density + 0.5f);
        cameraPreview.setLayoutParams(params);

        try {
            float viewLeft = parent.getX();
            float viewTop = parent.getY();
            float previewX = cameraPreview.getX();
            float previewY = cameraPreview.getY();
            // Keep the preview clear of the parent's top-left corner
            if (previewX <= viewLeft) {
                // Moves it 45 dp right of the parent's left; at density 2.0 that adds 90.5 px.
                cameraPreview.setX(viewLeft + (45 * density + 0.5f));
            }
            if (previewY <= viewTop) {
                cameraPreview.setY(viewTop + (60 * density + 0.5f));
            }

        } catch (final Exception e) {
            e.printStackTrace();
        }

        previewSize = "MEDIUM";
    }

    /**
     * 75x100 dp, the same 3:4 shape as the medium size; the position is left as it is.
     */
    public final void setSmallPreview() {
        final ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();

        params.width = (int) (75 * density + 0.5f);
        params.height = (int) (100 * density + 0.5f);
        cameraPreview.setLayoutParams(params);

        previewSize = "SMALL";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // getNumber gives the key's number character on the device's key map, or 0 when it has
        // none, which then fails every test below.
        KeyCharacterMap key_map = KeyCharacterMap.load(event.getDeviceId());
        char c = (char) key_map.getNumber(keyCode);
        // Dialpad keys (digits, #, * and delete) are consumed here. Every other key, back among
        // them, gets the default handling.
        if ((c >= '0' && c <= '9') || c == '#' || c == '*' || keyCode == KeyEvent.KEYCODE_DEL)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the dialer to reject the call, then posts the UI update and stops the incoming frame
     * receiver.
     */
    final void endCall()
    {
        sendDialerBroadcast("from_call", "reject");
        postUiUpdate();
        if (frameSource != null) // a kill broadcast may come before the remote video plays
            frameSource.stopReceiving();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Any reading above 0 shows the content and clears fullscreen; 0 or below hides the
        // content and sets fullscreen. The changed flags take effect through setAttributes.
        boolean vertical = event.values[0] > 0.0;
        Window w = getWindow();
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        ViewGroup vg = (ViewGroup) w.getDecorView().findViewById(android.R.id.content);
        View contentView = vg.getChildAt(0);

        if (vertical) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            contentView.setVisibility(View.VISIBLE);
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            contentView.setVisibility(View.INVISIBLE);
        }
        w.setAttributes(lp);
    }

    /**
     * wifiLock stays null if onCreate could not make it; the isHeld check skips releasing a lock
     * that is not held.
     */
    public final void releaseWifiLock() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Cancels the given timer and task, then schedules ControlsToggleTask on a new daemon timer
     * after TOUCH_HIDE_TIME; the fields timer and timerTask then hold the new ones.
     */
    public final void restartHideTimer(Timer timer, TimerTask task) {
        if (timer != null) {
            timer.cancel();
        }
        // The new timer goes into both the parameter and the field, so the schedule below uses the
        // fresh timer.
        timer = this.timer = new Timer(true);
        if (task != null) {
            task.cancel();
        }
        // Each restart schedules a ControlsToggleTask, not the ControlsHideTask that onCreate
        // scheduled.
        timer.schedule(timerTask = new ControlsToggleTask(this), TOUCH_HIDE_TIME);
    }

    /**
     * Records the touch time. Hidden controls slide back in with the duration bar; visible ones
     * stay up longer by restarting the hide timer. A layout that is GONE matches neither branch.
     */
    public final void toggleControls() {
        lastTouchTime = System.currentTimeMillis();
        Log.w("SingleTap", "visilibility : " + controlsLayout.getVisibility());
        if (controlsLayout.getVisibility() == View.INVISIBLE) {
            controlsLayout.setVisibility(View.VISIBLE);
            controlsLayout.startAnimation(buttonsSlideUp);
            durationLayout.setVisibility(View.VISIBLE);
            durationLayout.startAnimation(durationSlideDown);
        } else if (controlsLayout.getVisibility() == View.VISIBLE) {
            restartHideTimer(timer, timerTask);
        }
    }

    /**
     * Releases any earlier player (a failure there is only logged), then builds a hardware or
     * software player for H.264 (264) or H.263 (other codec types) at the capture size on the
     * given surface, and a receiver that feeds it: 263 gets H263Receiver and 2631998
     * H263PlusReceiver. A SocketException or NumberFormatException is logged and playback does not
     * start.
     */
    final void startPlaying(RenderingSurface surface, boolean useHardwareDecoder) {
        Log.d("VideoCallFrameActivity", "startPlaying() function called");
        try {
            // Release any player left from an earlier start
            try {
                if (player != null) {
                    player.stopPlaying();
                    player.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (codecType == 264) {
                Log.d(logTag, "H.264");
                if (useHardwareDecoder) {
                    player = new HardwareVideoPlayer(264, this);
                } else {
                    player = new SoftwareVideoPlayer(264, this);
                }
                player.setVideoSize(videoWidth, videoHeight);
                player.setSurface(surface);
                frameSource = new H264Receiver(player);
            } else {
                Log.d(logTag, "H.263");
                if (useHardwareDecoder) {
                    player = new HardwareVideoPlayer(263, this);
                } else {
                    player = new SoftwareVideoPlayer(263, this);
                }
                player.setVideoSize(videoWidth, videoHeight);
                player.setSurface(surface);
                if (codecType == 263) {
                    frameSource = new H263Receiver(player);
                } else if (codecType == 2631998) {
                    frameSource = new H263PlusReceiver(player);
                }
            }
            // The receiver starts only after the player has its size and surface.
            frameSource.start();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
}
