/*
 * End-to-end call tests between the dialer, registered as 1001 with a balance of 12.50, and a
 * Phone peer, 1002, that speaks SIP and RTP to it through the stub switch. setUp resets the static
 * call state, feeds the microphone a constant sample, stores a copy of each buffer AudioTrack
 * plays, and waits for registration. outgoingCall walks INVITE, 180, 200 and ACK through the dial
 * pad. screen catches the call screen's intent, waitClosed advances the looper until that screen
 * finishes, and assertLogged reads the newest call-log row. The three tests cover two-way audio
 * with gain, declining and accepting incoming calls, and the in-call controls.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.Host;
import com.elvalio.itelmobiledialer.Phone;
import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.database.ImsManager;
import com.elvalio.itelmobiledialer.media.PacketStats;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallState;
import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;
import com.elvalio.stubs.SwitchServer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowBluetoothHeadset;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class CallTest {
    /**
     * The audio listener and the test read this list from different threads, and the copy-on-write
     * list tolerates that.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<byte[]>();
    private Phone phone;
    private RootActivity root;
    /**
     * Raw text of the INVITE the peer received; replies and the BYE's Call-ID are built from it.
     */
    private String invite;

    @Before
    public void setUp() throws Exception {
        // The static call state survives between tests in the same JVM, so each test starts from
        // READY.
        SIPProvider.callState = CallState.READY;
        // the microphone hears a steady 1000; what the app plays is kept
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        SwitchServer server = Switching.start("1001", "secret", "op");
        server.setBalance("1001", "12.50");
        phone = new Phone(server, "1002");
        root = Host.launch(RootActivity.class);
        Switching.service();
        Switching.waitFor(() -> SIPProvider.registered);
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.resetTest();
    }

    /**
     * Polls the application's started-activity queue and discards intents for other activities
     * until the call screen's intent appears. It checks the from_dialer extra ("outgoing" or
     * "incoming") and builds the activity from that same intent. The one-element array lets the
     * lambda hand the intent back.
     */
    private CallFrameGUIActivity screen(String fromDialer) throws Exception {
        Intent[] started = new Intent[1];
        Switching.waitFor(() -> {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && CallFrameGUIActivity.class.getName().equals(intent.getComponent().getClassName()))
                started[0] = intent;
            return started[0] != null;
        });
        assertEquals(fromDialer, started[0].getStringExtra("from_dialer"));
        return Robolectric.buildActivity(CallFrameGUIActivity.class, started[0]).setup().get();
    }

    private static boolean shows(TextView view, int string) {
        return view.getText().toString().equals(view.getContext().getString(string));
    }

    /**
     * Idling the main looper after the click runs the handlers the click posted, so the caller can
     * assert on their effects at once.
     */
    private static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CallFrameGUIActivity outgoingCall() throws Exception {
        // Takes the dial pad from the activity that is current in RootActivity's
        // LocalActivityManager, so the dial tab must be the current tab.
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getCurrentActivity();
        pad.numberField.setText("1002");
        pad.onCall(new View(pad));
        shadowOf(Looper.getMainLooper()).idle();
        // Blocks until the INVITE reaches the peer; it is kept for building the replies below.
        invite = phone.receive("INVITE");
        CallFrameGUIActivity call = screen("outgoing");
        assertTrue(shows(call.statusView, R.string.calling));
        phone.send(phone.reply(invite, "180 Ringing", ""));
        Switching.waitFor(() -> shows(call.statusView, R.string.call_progressing));
        // the switch's rate and the minutes the balance buys
        assertEquals(pad.getString(R.string.rate) + "0.10", pad.rateView.getText().toString());
        // 12.50 of balance at a rate of 0.10 buys 125 minutes.
        assertEquals(pad.getString(R.string.duration) + "125 min", pad.durationView.getText().toString());
        phone.send(phone.reply(invite, "200 OK", phone.sdp()));
        // The app must ACK the 200 before its screen shows connected.
        phone.receive("ACK");
        Switching.waitFor(() -> shows(call.statusView, R.string.connected));
        return call;
    }

    private void waitClosed(CallFrameGUIActivity call) throws Exception {
        Switching.waitFor(() -> {
            // Each poll moves the main-looper clock on by 100 ms, so delayed work such as closing
            // the screen can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return call.isFinishing();
        });
    }

    private void assertLogged(int type) {
        // Reads the first row returned. Types used in these tests: 0 for an outgoing call ended by
        // the peer, 1 for an accepted incoming call, 2 for a declined one.
        Cursor log = ImsManager.getInstance(root).getCallLogs(10);
        assertTrue(log.moveToFirst());
        assertEquals("1002", log.getString(log.getColumnIndex("number")));
        assertEquals(type, log.getInt(log.getColumnIndex("type")));
        log.close();
    }

    @Test
    public void outgoingCallConnectsCarriesAudioBothWaysAndThePeerEndsIt() throws Exception {
        CallFrameGUIActivity call = outgoingCall();
        // A running timer shows the call is up before any RTP is checked.
        Switching.waitFor(() -> call.timerView.getText().toString().equals("00:01"));
        assertEquals((byte) 0xCE, phone.receiveRtp()[0]); // 1000 in u-law
        for (int i = 0; i < 3; i++)
            phone.sendRtp(i, (byte) 0xCE);
        Switching.waitFor(() -> !played.isEmpty());
        // The played PCM sample is little-endian, low byte first; & 0xFF stops the low byte from
        // sign-extending. For example, the bytes DC 03 give 0x03DC, which is 988.
        assertEquals(988, (short) (played.get(0)[1] << 8 | played.get(0)[0] & 0xFF));
        // gain: out level 2 doubles what the phone hears, in level 3 triples what is played
        ((SeekBar) call.findViewById(R.id.out_control)).setProgress(1);
        ((SeekBar) call.findViewById(R.id.in_control)).setProgress(2);
        byte[] heard;
        // The loop body is empty: it discards packets still carrying the old level until one
        // differs or five seconds pass.
        for (long end = System.currentTimeMillis() + 5000; (heard = phone.receiveRtp())[0] == (byte) 0xCE
                && System.currentTimeMillis() < end;)
            ; // the packets sent before
        assertEquals((byte) 0xBF, heard[0]); // 2000 in u-law
        phone.sendRtp(3, (byte) 0xCE);
        // Waits until the last played sample is 3 × 988 = 2964.
        Switching.waitFor(() -> {
            byte[] last = played.get(played.size() - 1);
            return (short) (last[1] << 8 | last[0] & 0xFF) == 3 * 988;
        });
        // The BYE reuses the INVITE's Call-ID, so the app matches it to the live call.
        phone.send(phone.request("BYE", "1001", Phone.find(invite, "Call-ID: (\\S+)"), ""));
        phone.receive("SIP/2.0 200");
        waitClosed(call);
        assertLogged(0);
        ITelMobileDialerGUI pad = (ITelMobileDialerGUI) root.getLocalActivityManager().getCurrentActivity();
        // The joined text equals the two labels only when both values are empty, that is, when the
        // rate and duration were cleared after the call.
        assertEquals(pad.getString(R.string.rate) + pad.getString(R.string.duration), pad.rateView.getText() + "" + pad.durationView.getText());
    }

    @Test
    public void incomingCallsAreDeclinedOrAcceptedWithAudioAndEndedHere() throws Exception {
        // The peer picks the Call-ID, here in-1.
        phone.send(phone.request("INVITE", "1001", "in-1", phone.sdp()));
        CallFrameGUIActivity declined = screen("incoming");
        click(declined, R.id.decline_button);
        // After the decline the peer expects 603.
        phone.receive("SIP/2.0 603");
        waitClosed(declined);
        assertLogged(2);

        phone.send(phone.request("INVITE", "1001", "in-2", phone.sdp()));
        // For the second call the app must ring with 180 before the screen is checked.
        phone.receive("SIP/2.0 180");
        CallFrameGUIActivity call = screen("incoming");
        assertTrue(shows(call.statusView, R.string.incoming_call));
        click(call, R.id.accept_button);
        phone.receive("SIP/2.0 200");
        // The peer's ACK completes the handshake the app needs before it shows connected.
        phone.send(phone.request("ACK", "1001", "in-2", ""));
        Switching.waitFor(() -> shows(call.statusView, R.string.connected));
        assertEquals((byte) 0xCE, phone.receiveRtp()[0]);
        click(call, R.id.endcall_button);
        // Here the app ends the call, so its BYE must carry the peer's Call-ID, in-2.
        assertTrue(phone.receive("BYE").contains("Call-ID: in-2"));
        waitClosed(call);
        assertLogged(1);
    }

    @Test
    public void inCallControlsRateTheLinkSendDtmfMuteRouteAudioAndMarkTheGain() throws Exception {
        CallFrameGUIActivity call = outgoingCall();
        // 299 packets missing between two received: the call's timer rates the link poor at 00:06 (below)
        phone.sendRtp(0, (byte) 0xCE);
        phone.sendRtp(300, (byte) 0xCE);
        // Both packets must be counted before the link rating can see the gap between them.
        Switching.waitFor(() -> PacketStats.getReceivedCount() == 2);

        click(call, R.id.cp_five);
        // The keypad button sends the digit in a SIP INFO body.
        assertTrue(phone.receive("INFO").contains("Signal=5"));

        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // The call screen puts the audio into communication mode.
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        call.findViewById(R.id.mute_button).performClick();
        Switching.waitFor(audio::isMicrophoneMute);
        // With a 300 ms timeout, the loop treats a null from receiveRtp as a quiet stream;
        // reaching 100 packets means audio kept flowing.
        phone.rtp.setSoTimeout(300);
        int sent = 0;
        while (phone.receiveRtp() != null && sent < 100)
            sent++;
        assertTrue("audio still sent while muted", sent < 100);

        call.findViewById(R.id.speaker_button).performClick();
        Switching.waitFor(audio::isSpeakerphoneOn);

        // one connected headset: the Bluetooth toggle moves the audio to it
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled and the headset proxy reports one connected device, all through
        // shadows.
        shadowOf(adapter).setEnabled(true);
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        ((ShadowBluetoothHeadset) Shadow.extract(headset)).addConnectedDevice(adapter.getRemoteDevice("00:11:22:33:44:55"));
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        call.findViewById(R.id.bluetooth_button).performClick();
        Switching.waitFor(audio::isBluetoothScoOn);

        call.findViewById(R.id.sound_control_button).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.sound_control_panel).getVisibility());
        ((SeekBar) call.findViewById(R.id.in_control)).setProgress(2);
        ((SeekBar) call.findViewById(R.id.out_control)).setProgress(4);
        // Progress p lights label p + 1 green: in progress 2 gives in_control_3 and out progress 4
        // gives out_control_5. Other labels, such as in_control_1, stay white.
        assertEquals(Color.GREEN, ((TextView) call.findViewById(R.id.in_control_3)).getCurrentTextColor());
        assertEquals(Color.WHITE, ((TextView) call.findViewById(R.id.in_control_1)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) call.findViewById(R.id.out_control_5)).getCurrentTextColor());
        // Comparing strings works because the timer is zero-padded mm:ss.
        Switching.waitFor(() -> call.timerView.getText().toString().compareTo("00:03") >= 0);
        Switching.waitFor(() -> shows(call.linkQualityText, R.string.quality_poor));
    }
}
