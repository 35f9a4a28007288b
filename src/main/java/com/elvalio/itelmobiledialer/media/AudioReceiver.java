/*
 * One daemon thread per call runs beside AudioSender on the same socket and loops on receive until
 * MediaManager.stop closes the socket and receive throws; the AudioTrack is then stopped and
 * released. Each packet first updates PacketStats from its sequence number. Only after that, and
 * only while enabled, is its u-law payload decoded, scaled by inLevel and written as little-endian
 * 16-bit PCM.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Plays the RTP audio that arrives until the socket closes, and counts received and missing
 * packets (gaps in the sequence numbers) for the link-quality rating.
 */
final class AudioReceiver extends Thread {
    final MediaManager manager;
    final DatagramSocket socket;

    AudioReceiver(MediaManager manager, DatagramSocket socket) {
        super("AudioReceiver");
        this.manager = manager;
        this.socket = socket;
        setDaemon(true);
    }

    @Override
    public void run() {
        // 8 kHz mono 16-bit, with at least 3200 bytes of buffer: 200 ms at 16000 bytes per second.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(3200, AudioTrack.getMinBufferSize(8000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT)), AudioTrack.MODE_STREAM);
        track.play();
        byte[] buffer = new byte[1500];
        // Each payload byte becomes two PCM bytes.
        byte[] pcm = new byte[2 * buffer.length];
        int expected = -1;
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if (packet.getLength() <= 12)
                    continue;
                int sequence = (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
                // Forward distance modulo 65536: expected 65535 and sequence 2 give gap 3,
                // counting 65535, 0 and 1 as missing; a result of 0x8000 or more means the number
                // went back.
                int gap = expected < 0 ? 0 : (sequence - expected) & 0xFFFF;
                if (gap >= 0x8000)
                    continue; // late or repeated packet
                PacketStats.receivedCount++;
                PacketStats.missingCount += gap;
                expected = (sequence + 1) & 0xFFFF;
                if (!manager.enabled)
                    continue;
                int samples = packet.getLength() - 12;
                for (int i = 0; i < samples; i++) {
                    short sample = MediaManager.scale(MediaManager.decode(buffer[12 + i]), MediaManager.inLevel);
                    pcm[2 * i] = (byte) sample;
                    pcm[2 * i + 1] = (byte) (sample >> 8);
                }
                track.write(pcm, 0, 2 * samples);
            }
        } catch (Exception e) {
            // the socket closed: the call is over
        }
        track.stop();
        track.release();
    }
}
