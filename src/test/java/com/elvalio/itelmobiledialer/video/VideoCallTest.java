package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

/** Video calls with the other phone (1002) through the switch stand-in and its RTP relay. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallTest {
    private Phone phone;
    private DatagramSocket video;
    private DialerService service;
    private RootActivity root;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(ImsManager.class, "instance", null);
        SwitchServer server = Switching.start("1001", "secret", "op");
        phone = new Phone(server, "1002");
        video = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        video.setSoTimeout(5000);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        VideoSupport.enabled = false; // as on a fresh start: the dialpad shows before the service starts
        root = Host.launch(RootActivity.class);
        service = Switching.service().get();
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

    /** The payload of the next RTP packet at the phone's video port, checking its payload type. */
    private byte[] receiveVideo(int payloadType) throws Exception {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        video.receive(packet);
        assertEquals(payloadType, packet.getData()[1] & 0x7F);
        return Arrays.copyOfRange(packet.getData(), 12, packet.getLength());
    }

    @Test
    public void outgoingVideoCallShowsThePeersStreamAndSendsTheCamera() throws Exception {
        VideoPipelineTest.addEncoder("video/avc", new byte[] {0, 0, 0, 1, 0x65});
        List<byte[]> decoded = VideoPipelineTest.addDecoder("video/avc");
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getActivity("dialpad");
        ((EditText) pad.findViewById(R.id.number_field)).setText("1002");
        assertTrue(pad.findViewById(R.id.video_call_button).isShown());
        pad.findViewById(R.id.video_call_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String invite = phone.receive("INVITE");
        assertTrue(invite.contains("RTP/AVP 96 97\r\n"));
        InetSocketAddress appVideo = new InetSocketAddress(Phone.find(invite, "c=IN IP4 (\\S+)"),
                Integer.parseInt(Phone.find(invite, "m=video (\\d+)")));
        Intent outgoing = started(OutgoingVideoCallerAcitivity.class);
        assertEquals("1002", outgoing.getStringExtra("number"));
        Robolectric.buildActivity(OutgoingVideoCallerAcitivity.class, outgoing).setup();
        phone.send(phone.reply(invite, "200 OK", sdp("96 H264")));
        phone.receive("ACK");

        Intent frame = started(VideoCallFrameActivity.class);
        assertEquals("264", frame.getStringExtra("codec_type"));
        VideoCallFrameActivity screen = VideoCallControlsTest.open(frame);
        assertEquals("1002", screen.nameView.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("00:01", screen.timerView.getText().toString());
        // the camera's frame goes to the phone as one H.264 NAL unit in FU-A fragments
        VideoCallControlsTest.cameraFrame();
        byte[] first = receiveVideo(96);
        assertArrayEquals(new byte[] {0x7C, (byte) 0x85}, Arrays.copyOf(first, 2));
        // the phone's picture (one NAL unit, marker set) reaches the decoder as an access unit
        byte[] packet = {(byte) 0x80, (byte) (0x80 | 96), 0, 1, 0, 0, 0, 9, 0, 0, 0, 7, 0x65, 1, 2, 3};
        video.send(new DatagramPacket(packet, packet.length, appVideo));
        Switching.waitFor(() -> decoded.size() == 1);
        assertArrayEquals(new byte[] {0, 0, 0, 1, 0x65, 1, 2, 3}, decoded.get(0));
        // the phone hangs up: the video screen closes
        phone.send(phone.request("BYE", "1001", Phone.find(invite, "Call-ID: (\\S+)"), ""));
        Switching.waitFor(() -> screen.isFinishing());
    }

    @Test
    public void incomingVideoCallIsAcceptedOrDeclined() throws Exception {
        VideoPipelineTest.addEncoder("video/3gpp", new byte[] {0, 0, (byte) 0x80, 2});
        phone.send(phone.request("INVITE", "1001", "v-1", sdp("97 H263-1998")));
        phone.receive("SIP/2.0 180");
        Intent incoming = started(IncomingVideoCallAcitivity.class);
        assertEquals("2631998", incoming.getStringExtra("codec_type"));
        IncomingVideoCallAcitivity ringing = Robolectric.buildActivity(IncomingVideoCallAcitivity.class, incoming).setup().get();
        ringing.findViewById(R.id.accept_button).performClick();
        Switching.waitFor(() -> true);
        String ok = phone.receive("SIP/2.0 200");
        assertTrue(ok.contains("RTP/AVP 97\r\n"));
        phone.send(phone.request("ACK", "1001", "v-1", ""));
        VideoCallFrameActivity screen = VideoCallControlsTest.open(started(VideoCallFrameActivity.class));
        // H.263+ (RFC 4629): P set for the picture start, whose two zero bytes are left out
        VideoCallControlsTest.cameraFrame();
        assertArrayEquals(new byte[] {4, 0, (byte) 0x80, 2}, Arrays.copyOf(receiveVideo(97), 4));
        // a kill broadcast ends the call as the End button does
        VideoCallFrameActivity.sendKillBroadcast(screen, "");
        Switching.waitFor(() -> screen.isFinishing());
        assertTrue(phone.receive("BYE").contains("Call-ID: v-1"));
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);

        phone.send(phone.request("INVITE", "1001", "v-2", sdp("96 H264")));
        IncomingVideoCallAcitivity second = Robolectric.buildActivity(IncomingVideoCallAcitivity.class,
                started(IncomingVideoCallAcitivity.class)).setup().get();
        second.findViewById(R.id.decline_button).performClick();
        Switching.waitFor(() -> true);
        phone.receive("SIP/2.0 603");
        assertTrue(second.isFinishing());

        // plain H.263 (34) alone, which the app cannot encode, rings as an audio call
        phone.send(phone.request("INVITE", "1001", "v-3", sdp("34 H263")));
        started(CallFrameGUIActivity.class);
        phone.send(phone.request("CANCEL", "1001", "v-3", ""));
        Switching.waitFor(() -> SIPProvider.callState == CallState.READY);
    }
}
