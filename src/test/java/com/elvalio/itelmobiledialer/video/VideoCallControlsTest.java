package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.customview.CameraHandler;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.player.SoftwareVideoPlayer;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.NativeDecoderStandIn;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The video call screen's controls, its kill broadcast and the switch to the software decoder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeDecoderStandIn.class, instrumentedPackages = "com.elvalio.itelmobiledialer.video.player")
public class VideoCallControlsTest {
    final List<String> commands = new CopyOnWriteArrayList<>();
    List<byte[]> decoded;
    VideoCallFrameActivity screen;

    /** Opens the call screen on a phone with front (id 0) and back (id 1) camera, surfaces created. */
    static VideoCallFrameActivity open(Intent intent) {
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = 1 - facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        SIPProvider.callState = CallState.CONNECTED;
        VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup().get();
        for (SurfaceView view : new SurfaceView[] {VideoCallFrameActivity.cameraPreview, screen.videoPlayerView})
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(view.getHolder());
        return screen;
    }

    /** A camera frame, as the open camera delivers it. */
    static void cameraFrame() {
        Camera camera = ReflectionHelpers.getStaticField(CameraHandler.class, "camera");
        shadowOf(camera).invokePreviewCallback(VideoPipelineTest.frame());
    }

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        VideoPipelineTest.addEncoder("video/avc", new byte[] {0, 0, 0, 1, 0x65});
        decoded = VideoPipelineTest.addDecoder("video/avc");
        MediaManager.videoSocket = new DatagramSocket();
        MediaManager.videoPeer = new InetSocketAddress("127.0.0.1", MediaManager.videoSocket.getLocalPort());
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String dtmf = intent.getStringExtra("send_dtmf");
                commands.add(dtmf != null ? "dtmf " + dtmf : intent.getStringExtra("from_call"));
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        screen = open(new Intent(app, VideoCallFrameActivity.class).putExtra("codec_type", "264").putExtra("number", "5551234"));
    }

    @After
    public void tearDown() {
        SIPProvider.callState = CallState.READY;
        MediaManager.videoSocket.close();
        ShadowMediaCodec.clearCodecs();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void controlsDriveTheCall() throws Exception {
        assertEquals("5551234", screen.nameView.getText().toString());
        assertEquals("start_speaker", commands.get(commands.size() - 1));
        click(R.id.mute_button);
        assertEquals(screen.getString(R.string.mute_on), ShadowToast.getTextOfLatestToast());
        click(R.id.speaker_button);
        click(R.id.mute_button);
        assertEquals(List.of("start_mute", "stop_speaker", "stop_mute"), commands.subList(commands.size() - 3, commands.size()));

        MultiDirectionSlidingDrawer drawer = screen.findViewById(R.id.dialpad_drawer);
        click(R.id.keypad_button);
        assertTrue(drawer.isOpened());
        drawer.findViewWithTag("7").performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("dtmf 7", commands.get(commands.size() - 1));

        boolean held = VideoCallFrameActivity.onHold;
        click(R.id.hold_button);
        assertEquals(!held, VideoCallFrameActivity.onHold);

        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.cameraSwitchButton);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        cameraFrame(); // the new camera feeds the encoder, whose frame comes back over RTP to the decoder
        Switching.waitFor(() -> decoded.size() == 1);

        // a tap on the preview makes it small, a drag moves it
        SurfaceView preview = VideoCallFrameActivity.cameraPreview;
        touch(preview, MotionEvent.ACTION_DOWN, 30, 30);
        touch(preview, MotionEvent.ACTION_UP, 30, 30);
        assertEquals("SMALL", screen.previewSize);
        float x = preview.getX();
        touch(preview, MotionEvent.ACTION_DOWN, 30, 30);
        touch(preview, MotionEvent.ACTION_MOVE, 130, 230);
        touch(preview, MotionEvent.ACTION_UP, 130, 230);
        assertEquals(x + 100, preview.getX(), 1);
        assertEquals("SMALL", screen.previewSize);

        // the hide timer's task slides the controls away; a tap brings them back
        screen.timerTask.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.INVISIBLE, screen.controlsLayout.getVisibility());
        touch(null, MotionEvent.ACTION_DOWN, 200, 200);
        touch(null, MotionEvent.ACTION_UP, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.controlsLayout.getVisibility());

        click(R.id.endcall_button);
        assertEquals("reject", commands.get(commands.size() - 1));
        assertTrue(screen.isFinishing());
    }

    void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        if (view == null)
            screen.onTouchEvent(event);
        else
            view.dispatchTouchEvent(event);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void decoderSwitchAndKill() throws Exception {
        VideoCallFrameActivity.sendOpenDecoderBroadcast(screen);
        ShadowLooper.idleMainLooper();
        assertTrue(screen.player instanceof SoftwareVideoPlayer);
        int pictures = NativeDecoderStandIn.pictures;
        cameraFrame();
        Switching.waitFor(() -> NativeDecoderStandIn.pictures == pictures + 1);
        assertTrue(decoded.isEmpty());

        VideoCallFrameActivity.sendKillBroadcast(screen, "Camera failed");
        ShadowLooper.idleMainLooper();
        assertEquals("Camera failed", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
