package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioManager;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * The call's RTP media for DialerService. Audio: the microphone (AudioSender) goes out as G.711
 * u-law RTP (payload 0, 20 ms frames) to the peer the SDP names, and what arrives (AudioReceiver) is
 * played; the microphone mute stops sending, setEnabled(false) (the sound toggle) stops playing.
 * A video call also gets a video RTP socket and the peer's video address for the video pipeline.
 * The call screen's gain levels (1 to 5, 1 = unchanged) multiply the samples played (inLevel) and sent (outLevel).
 */
public final class MediaManager {
    static volatile MediaManager instance;
    public static volatile DatagramSocket videoSocket;
    public static volatile InetSocketAddress videoPeer;
    public static volatile int inLevel = 1, outLevel = 1;
    final DialerService service;
    volatile boolean enabled = true;
    volatile DatagramSocket audioSocket;
    volatile InetSocketAddress audioPeer;

    public MediaManager(DialerService service) {
        this.service = service;
        instance = this;
    }

    public static MediaManager getInstance() {
        return instance;
    }

    /** Opens the call's RTP sockets (video too for a video call); returns the local audio port. */
    public synchronized int open(boolean video) throws SocketException {
        stop();
        audioSocket = new DatagramSocket();
        videoSocket = video ? new DatagramSocket() : null;
        return audioSocket.getLocalPort();
    }

    /** Starts sending and playing audio with the peer; videoPeer is null for an audio call. */
    public synchronized void start(InetSocketAddress audio, InetSocketAddress video) {
        audioPeer = audio;
        videoPeer = video;
        PacketStats.resetReceivedCount();
        PacketStats.resetMissingCount();
        new AudioSender(this, audioSocket).start();
        new AudioReceiver(this, audioSocket).start();
    }

    /** Stops the call's media (closing the sockets ends the audio threads) and its audio mode. */
    public synchronized void stop() {
        if (audioSocket != null)
            audioSocket.close();
        if (videoSocket != null)
            videoSocket.close();
        audioSocket = null;
        videoSocket = null;
        videoPeer = null;
        ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_NORMAL);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The sample times the level, held to the 16-bit range. */
    static short scale(short sample, int level) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample * level));
    }

    /** G.711 u-law of a 16-bit sample. */
    static byte encode(short sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs((int) sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1)
            exponent--;
        return (byte) ~(sign | exponent << 4 | (magnitude >> (exponent + 3)) & 0x0F);
    }

    /** The 16-bit sample of a G.711 u-law byte. */
    static short decode(byte ulaw) {
        int value = ~ulaw & 0xFF;
        int magnitude = (((value & 0x0F) << 3) + 0x84) << ((value & 0x70) >> 4);
        return (short) ((value & 0x80) != 0 ? 0x84 - magnitude : magnitude - 0x84);
    }
}
