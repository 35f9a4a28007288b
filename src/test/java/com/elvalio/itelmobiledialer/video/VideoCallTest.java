package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.customview.CameraHandler;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.itelmobiledialer.video.player.SoftwareVideoPlayer;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.DeviceCodecs;
import com.elvalio.stubs.SwitchServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Video calls with the other phone (1002) through the switch stand-in and its RTP relay. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    Phone phone;
    private DatagramSocket video;
    private InetSocketAddress appVideo;
    private RootActivity root;
    private String invite;
    private int sequence;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        SwitchServer server = Switching.start("1001", "secret", "op");
        phone = new Phone(server, "1002");
        video = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        video.setSoTimeout(5000);
        // a front camera (id 0) mounted at 90 degrees and a back one (id 1)
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = 1 - id;
            info.orientation = 90 - 90 * id;
            ShadowCamera.addCameraInfo(id, info);
        }
        DeviceCodecs.addEncoders();
        VideoSupport.enabled = false; // as on a fresh start: the dialpad shows before the service starts
        root = Host.launch(RootActivity.class);
        Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
    }

    @After
    public void tearDown() {
        phone.sip.close();
        phone.rtp.close();
        video.close();
        ShadowMediaCodec.clearCodecs();
    }

    /** The phone's SDP: audio, and video with the one codec given ("96 H264"). */
    private String sdp(String codec) {
        return phone.sdp() + "m=video " + video.getLocalPort() + " RTP/AVP " + codec.split(" ")[0] + "\r\na=rtpmap:"
                + codec + "/90000\r\n";
    }

    private void appVideo(String sdp) {
        appVideo = new InetSocketAddress(Phone.find(sdp, "c=IN IP4 (\\S+)"), Integer.parseInt(Phone.find(sdp, "m=video (\\d+)")));
    }

    private static Intent started(Class<?> screen) throws Exception {
        Intent[] intent = new Intent[1];
        Switching.waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName()))
                intent[0] = next;
            return intent[0] != null;
        });
        return intent[0];
    }

    /** Opens the call screen with its surfaces created. */
    private static VideoCallFrameActivity open(Intent intent) {
        VideoCallFrameActivity screen = Robolectric.buildActivity(VideoCallFrameActivity.class, intent).setup().get();
        for (SurfaceView view : new SurfaceView[] {VideoCallFrameActivity.cameraPreview, screen.videoPlayerView})
            for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceCreated(view.getHolder());
        return screen;
    }

    /** Calls the phone with the dialpad's video button; the phone answers with the codec given. */
    VideoCallFrameActivity dial(String codec) throws Exception {
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
        ((EditText) pad.findViewById(R.id.number_field)).setText("1002");
        assertTrue(pad.findViewById(R.id.video_call_button).isShown());
        pad.findViewById(R.id.video_call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        invite = phone.receive("INVITE");
        assertTrue(invite.contains("RTP/AVP 96 97\r\n"));
        appVideo(invite);
        Intent outgoing = started(OutgoingVideoCallerAcitivity.class);
        assertEquals("1002", outgoing.getStringExtra("number"));
        Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class, outgoing).setup();
        phone.send(phone.reply(invite, "200 OK", sdp(codec)));
        phone.receive("ACK");
        return open(started(VideoCallFrameActivity.class));
    }

    /** A camera frame (NV21, 320x240, luma (x + 7y) % 127 + 1 at x,y), as the open camera delivers it. */
    static void cameraFrame() {
        byte[] nv21 = new byte[320 * 240 * 3 / 2];
        for (int i = 0; i < 320 * 240; i++)
            nv21[i] = (byte) ((i % 320 + 7 * (i / 320)) % 127 + 1);
        Camera camera = ReflectionHelpers.getStaticField(CameraHandler.class, "camera");
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /** The payload of the next RTP packet at the phone's video port, checking its payload type. */
    byte[] receiveVideo(int payloadType) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        video.receive(packet);
        assertEquals(payloadType, packet.getData()[1] & 0x7F);
        return Arrays.copyOfRange(packet.getData(), 12, packet.getLength());
    }

    /** An RTP packet of the phone's picture to the app's video port; the marker ends the picture. */
    void sendVideo(int payloadType, boolean marker, byte... payload) throws Exception {
        byte[] packet = Arrays.copyOf(new byte[] {(byte) 0x80, (byte) ((marker ? 0x80 : 0) | payloadType), 0,
                (byte) ++sequence, 0, 0, 0, 9, 0, 0, 0, 7}, 12 + payload.length);
        System.arraycopy(payload, 0, packet, 12, payload.length);
        video.send(new DatagramPacket(packet, packet.length, appVideo));
    }

    /** A picture in one H.264 NAL unit larger than the 512 bytes Robolectric's own decoder takes. */
    void sendLargePicture() throws Exception {
        sendVideo(96, true, Arrays.copyOf(new byte[] {0x65}, 1000));
    }

    @Test
    public void outgoingVideoCallShowsThePeersStreamAndSendsTheCamera() throws Exception {
        DeviceCodecs.addDecoders();
        VideoCallFrameActivity screen = dial("96 H264");
        assertEquals("264", screen.getIntent().getStringExtra("codec_type"));
        assertEquals("1002", screen.nameView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", screen.timerView.getText().toString());
        // the camera's frame goes to the phone as one H.264 NAL unit in FU-A fragments, turned upright
        // for the front camera's 90 degrees: the picture's first row is the frame's first column, bottom up
        cameraFrame();
        byte[] first = receiveVideo(96);
        assertArrayEquals(new byte[] {0x7C, (byte) 0x85}, Arrays.copyOf(first, 2));
        for (int y = 0; y < 240; y++)
            assertEquals(7 * y % 127 + 1, first[2 + 239 - y]);
        // the phone's picture (one NAL unit, marker set) reaches the decoder as an access unit
        sendVideo(96, true, (byte) 0x65, (byte) 1, (byte) 2, (byte) 3);
        Switching.waitFor(() -> DeviceCodecs.decoded.size() == 1);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3}, DeviceCodecs.decoded.get(0));
        // the phone hangs up: the video screen closes
        phone.send(phone.request("BYE", "1001", Phone.find(invite, "Call-ID: (\\S+)"), ""));
        Switching.waitFor(() -> screen.isFinishing());
    }

    @Test
    public void incomingVideoCallIsAcceptedOrDeclined() throws Exception {
        DeviceCodecs.addDecoders();
        phone.send(phone.request("INVITE", "1001", "v-1", sdp("97 H263-1998")));
        phone.receive("SIP/2.0 180");
        Intent incoming = started(IncomingVideoCallAcitivity.class);
        assertEquals("2631998", incoming.getStringExtra("codec_type"));
        IncomingVideoCallAcitivity ringing = Robolectric.buildActivity(IncomingVideoCallAcitivity.class, incoming).setup().get();
        ringing.findViewById(R.id.accept_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String ok = phone.receive("SIP/2.0 200");
        assertTrue(ok.contains("RTP/AVP 97\r\n"));
        appVideo(ok);
        phone.send(phone.request("ACK", "1001", "v-1", ""));
        VideoCallFrameActivity screen = open(started(VideoCallFrameActivity.class));
        // H.263+ (RFC 4629): P set for the picture start, whose two zero bytes are left out
        cameraFrame();
        assertArrayEquals(new byte[] {4, 0, (byte) 0x80, 2}, Arrays.copyOf(receiveVideo(97), 4));
        // the phone's picture in two packets reaches the decoder whole, the zero bytes put back
        sendVideo(97, false, (byte) 4, (byte) 0, (byte) 0x80, (byte) 2, (byte) 1);
        sendVideo(97, true, (byte) 0, (byte) 0, (byte) 3, (byte) 4);
        Switching.waitFor(() -> DeviceCodecs.decoded.size() == 1);
        assertArrayEquals(new byte[] {0, 0, (byte) 0x80, 2, 1, 3, 4}, DeviceCodecs.decoded.get(0));
        screen.findViewById(R.id.endcall_button).performClick();
        Switching.waitFor(() -> screen.isFinishing());
        assertTrue(phone.receive("BYE").contains("Call-ID: v-1"));
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);

        phone.send(phone.request("INVITE", "1001", "v-2", sdp("96 H264")));
        IncomingVideoCallAcitivity second = Robolectric.buildActivity(IncomingVideoCallAcitivity.class,
                started(IncomingVideoCallAcitivity.class)).setup().get();
        second.findViewById(R.id.decline_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        phone.receive("SIP/2.0 603");
        assertTrue(second.isFinishing());

        // plain H.263 (34) alone, which the app cannot encode, rings as an audio call
        phone.send(phone.request("INVITE", "1001", "v-3", sdp("34 H263")));
        started(CallFrameGUIActivity.class);
        phone.send(phone.request("CANCEL", "1001", "v-3", ""));
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);
    }

    @Test
    public void videoThatNoDecoderTakesEndsTheCall() throws Exception {
        // no device decoder is added, and the native one's library cannot be loaded here
        VideoCallFrameActivity screen = dial("96 H264");
        sendLargePicture();
        Switching.waitFor(() -> screen.player instanceof SoftwareVideoPlayer);
        sendLargePicture();
        Switching.waitFor(() -> screen.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ffmpegdecoder"));
        phone.receive("BYE");
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);
    }
}
