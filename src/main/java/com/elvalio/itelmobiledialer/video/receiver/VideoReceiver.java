package com.elvalio.itelmobiledialer.video.receiver;

import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * Receives the peer's video RTP (RFC 3550) on the call's video socket (MediaManager), has the codec's subclass
 * take each payload apart into the frame being built, and hands a frame to the player at its marker
 * bit (or when a new timestamp shows the marker was lost). A frame missing a packet is dropped.
 * Receiving ends with stopReceiving or when the call's media stop closes the socket.
 */
public abstract class VideoReceiver implements Runnable {
    final VideoPlayer player;
    final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    volatile boolean receiving;
    private DatagramSocket socket;
    private Thread thread;
    private boolean broken;

    VideoReceiver(VideoPlayer player) {
        this.player = player;
    }

    public void start() throws SocketException {
        socket = MediaManager.videoSocket;
        if (socket == null)
            throw new SocketException("no video call");
        socket.setSoTimeout(100);
        receiving = true;
        thread = new Thread(this, "VideoReceiver");
        thread.start();
    }

    /** Returns once the receiving thread is done, so a following receiver gets all packets. */
    public void stopReceiving() {
        receiving = false;
        try {
            if (thread != null && thread != Thread.currentThread())
                thread.join(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void run() {
        DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
        int expected = -1;
        long timestamp = 0;
        while (receiving) {
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (IOException e) {
                break;
            }
            byte[] b = packet.getData();
            int len = packet.getLength(), off = 12 + 4 * (b[0] & 0x0F);
            if (len < 12 || (b[0] & 0xC0) != 0x80 || !receiving)
                continue;
            if ((b[0] & 0x10) != 0)
                off += 4 + 4 * ((b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF);
            if ((b[0] & 0x20) != 0)
                len -= b[len - 1] & 0xFF;
            int sequence = (b[2] & 0xFF) << 8 | b[3] & 0xFF;
            long time = ((b[4] & 0xFFL) << 24) | (b[5] & 0xFF) << 16 | (b[6] & 0xFF) << 8 | b[7] & 0xFF;
            if (time != timestamp)
                deliver(timestamp);
            broken |= expected >= 0 && sequence != expected;
            expected = (sequence + 1) & 0xFFFF;
            timestamp = time;
            if (off < len)
                depacketize(b, off, len);
            if ((b[1] & 0x80) != 0)
                deliver(time);
        }
    }

    private void deliver(long timestamp) {
        if (frame.size() > 0 && !broken)
            player.decodeFrame(frame.toByteArray(), timestamp * 100 / 9);
        frame.reset();
        broken = false;
    }

    /** Adds the payload b[off..end) to frame. */
    abstract void depacketize(byte[] b, int off, int end);
}
