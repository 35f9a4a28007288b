/*
 * Checks the video call screen's controls and its fallback to the software video player. A
 * VideoCallTest instance serves as the fixture, so each test starts from an answered H.264 call to
 * the phone. click and touch feed input and then run the main looper's pending work, so the
 * asserts see its effects. The config shadows code in the instrumented player package with
 * NativeDecoderStandIn.
 */
package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.video.player.SoftwareVideoPlayer;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.NativeDecoderStandIn;

import java.time.Duration;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video call screen's controls and the switch to the software decoder, in a call to the phone as VideoCallTest makes it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeDecoderStandIn.class, instrumentedPackages = "com.elvalio.itelmobiledialer.video.player")
public class VideoCallControlsTest {
    private final VideoCallTest call = new VideoCallTest();
    private VideoCallFrameActivity screen;

    @Before
    public void setUp() throws Exception {
        call.setUp();
        screen = call.dial("96 H264");
    }

    @After
    public void tearDown() {
        call.tearDown();
    }

    void click(int id) {
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void controlsDriveTheCall() throws Exception {
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        Switching.waitFor(audio::isSpeakerphoneOn);
        click(R.id.mute_button);
        assertEquals(screen.getString(R.string.mute_on), ShadowToast.getTextOfLatestToast());
        assertTrue(audio.isMicrophoneMute());
        click(R.id.speaker_button);
        assertFalse(audio.isSpeakerphoneOn());
        click(R.id.mute_button);
        assertFalse(audio.isMicrophoneMute());

        MultiDirectionSlidingDrawer drawer = screen.findViewById(R.id.dialpad_drawer);
        click(R.id.keypad_button);
        assertTrue(drawer.isOpened());
        // The dialpad key tagged 7 must reach the phone as an INFO request carrying Signal=7.
        drawer.findViewWithTag("7").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(call.phone.receive("INFO").contains("Signal=7"));

        // onHold is static and can carry over from an earlier test, so only its flip from the
        // current value is checked.
        boolean held = VideoCallFrameActivity.onHold;
        click(R.id.hold_button);
        assertEquals(!held, VideoCallFrameActivity.onHold);

        // VideoCallTest's setUp makes camera 0 the front one and camera 1 the back one, so the
        // switch moves from 0 to 1.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.cameraSwitchButton);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        VideoCallTest.cameraFrame(); // the new camera feeds the encoder, whose frame goes to the phone
        // receiveVideo blocks on the socket, up to its 5 second timeout, until a packet arrives,
        // and it asserts payload type 96.
        call.receiveVideo(96);

        // a tap on the preview makes it small, a drag moves it
        SurfaceView preview = VideoCallFrameActivity.cameraPreview;
        touch(preview, MotionEvent.ACTION_DOWN, 30, 30);
        touch(preview, MotionEvent.ACTION_UP, 30, 30);
        assertEquals("SMALL", screen.previewSize);
        // The drag moves 100 pixels in x (30 to 130), so the preview's x must grow by 100, within
        // 1. A drag is not a tap, so the size stays SMALL.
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
        // A null view sends the event straight to the screen's onTouchEvent, away from the
        // preview.
        touch(null, MotionEvent.ACTION_DOWN, 200, 200);
        touch(null, MotionEvent.ACTION_UP, 200, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, screen.controlsLayout.getVisibility());
        // taps on the shown controls restart the countdown: each tap stops the one before it, and
        // the screen holds the last one, so stopping that leaves no countdown running
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        for (int tap = 0; tap < 3; tap++) {
            touch(null, MotionEvent.ACTION_DOWN, 200, 200);
            touch(null, MotionEvent.ACTION_UP, 200, 200);
        }
        // TimerTask.cancel returns true only while the task is still scheduled, so this proves the
        // last countdown is pending. Timer.cancel then ends its Timer- thread, and the wait checks
        // that no thread started since the snapshot is left.
        assertTrue(screen.timerTask.cancel());
        screen.timer.cancel();
        Switching.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")));

        click(R.id.endcall_button);
        assertTrue(screen.isFinishing());
        call.phone.receive("BYE");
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
    public void aFailingDecoderGivesWayToTheSoftwareOne() throws Exception {
        // no device decoder is added: Robolectric's own one fails on the picture
        call.sendLargePicture();
        Switching.waitFor(() -> screen.player instanceof SoftwareVideoPlayer);
        // The count is read before the second picture, so the wait covers only that picture's
        // arrival: one more.
        int pictures = NativeDecoderStandIn.pictures;
        call.sendLargePicture();
        Switching.waitFor(() -> NativeDecoderStandIn.pictures == pictures + 1);
    }
}
