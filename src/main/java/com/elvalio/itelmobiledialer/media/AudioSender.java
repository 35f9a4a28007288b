/*
 * Started by MediaManager.start beside AudioReceiver. One packet buffer is reused, with only the
 * sequence, timestamp and payload rewritten for each frame. The loop ends when the socket closes
 * or send throws, and the recorder is then stopped and released.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Random;

/** Reads the microphone in 20 ms frames and sends each as an RTP packet until the socket closes. */
final class AudioSender extends Thread {
    final MediaManager manager;
    final DatagramSocket socket;

    AudioSender(MediaManager manager, DatagramSocket socket) {
        super("AudioSender");
        this.manager = manager;
        this.socket = socket;
        setDaemon(true);
    }

    @Override
    public void run() {
        AudioManager audio = (AudioManager) manager.service.getSystemService(Context.AUDIO_SERVICE);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(3200,
                AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)));
        // 160 samples at 8000 Hz make one 20 ms frame; u-law gives one payload byte per sample.
        short[] frame = new short[160];
        byte[] packet = new byte[12 + frame.length];
        // RTP version 2 with no padding, extension or CSRCs; byte 1 stays 0, so the marker is
        // clear and the payload type is 0.
        packet[0] = (byte) 0x80;
        int ssrc = new Random().nextInt();
        for (int i = 0; i < 4; i++)
            packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        int sequence = 0;
        long timestamp = 0, next = System.nanoTime();
        record.startRecording();
        try {
            while (!socket.isClosed()) {
                int count = record.read(frame, 0, frame.length);
                // keep the 20 ms pace where read returns at once
                next += 20000000L;
                long wait = next - System.nanoTime();
                if (wait > 0)
                    Thread.sleep(wait / 1000000L, (int) (wait % 1000000L));
                // Muted or empty reads send nothing: the sequence stays the same, yet the
                // timestamp still advances, so the peer sees a jump in time, not lost packets.
                if (count > 0 && !audio.isMicrophoneMute()) {
                    packet[2] = (byte) (sequence >> 8);
                    packet[3] = (byte) sequence;
                    for (int i = 0; i < 4; i++)
                        packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
                    for (int i = 0; i < count; i++)
                        packet[12 + i] = MediaManager.encode(MediaManager.scale(frame[i], MediaManager.outLevel));
                    socket.send(new DatagramPacket(packet, 12 + count, manager.audioPeer));
                    sequence++;
                }
                timestamp += frame.length;
            }
        } catch (Exception e) {
            // the socket closed: the call is over
        }
        record.stop();
        record.release();
    }
}
