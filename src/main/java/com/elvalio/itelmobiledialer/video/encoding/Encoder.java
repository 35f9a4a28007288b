package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.util.Constants;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Encodes the camera's preview frames with the device's MediaCodec encoder at the bitrate of pref
 * video_bitrate (kbit/s, Constants.VIDEO_BITRATES) and sends the output as RTP (RFC 3550) from the
 * call's video socket to the peer's video address (MediaManager); the codec's subclass cuts it into
 * payloads (RTP payload types as the SDP has them: 96 H.264, 97 H263-1998).
 */
public abstract class Encoder {
    /** Largest RTP payload, so a packet fits an Ethernet MTU. */
    static final int MAX_PAYLOAD = 1400;
    final int width, height;
    final String mime;
    final int payloadType, bitrate;
    final MediaCodec codec;
    long startTime;
    boolean running;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final int ssrc = new Random().nextInt();
    private int sequence = new Random().nextInt(0x10000);

    Encoder(int width, int height, Context context, String mime, int payloadType) throws IOException {
        this.width = width;
        this.height = height;
        this.mime = mime;
        this.payloadType = payloadType;
        bitrate = 1000 * Integer.parseInt(Constants.VIDEO_BITRATES[context.getSharedPreferences("MobileDialer",
                Context.MODE_PRIVATE).getInt("video_bitrate", 2)]);
        codec = MediaCodec.createEncoderByType(mime);
    }

    /** Presentation time origin in microseconds. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void start() {
        boolean turned = ColorFormatAndRotationHandler.rotation % 180 != 0;
        MediaFormat format = MediaFormat.createVideoFormat(mime, turned ? height : width, turned ? width : height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        running = true;
    }

    /** A camera preview frame (NV21), from CameraHandler; what the codec has ready goes out. */
    public void encode(byte[] frame) {
        if (!running)
            return;
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            byte[] yuv = ColorFormatAndRotationHandler.convert(frame);
            ByteBuffer buffer = codec.getInputBuffer(in);
            buffer.clear();
            buffer.put(yuv);
            codec.queueInputBuffer(in, 0, yuv.length, System.nanoTime() / 1000 - startTime, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        for (int out; (out = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER;) {
            if (out < 0)
                continue;
            byte[] data = new byte[info.size];
            ByteBuffer buffer = codec.getOutputBuffer(out);
            buffer.position(info.offset);
            buffer.get(data);
            codec.releaseOutputBuffer(out, false);
            packetize(data, info.presentationTimeUs * 9 / 100, (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
        }
    }

    /** One codec output (timestamp on the 90 kHz RTP clock) into send() calls. */
    abstract void packetize(byte[] data, long timestamp, boolean config);

    /** One RTP packet: the payload header, then len bytes of data from off. */
    final void send(byte[] header, byte[] data, int off, int len, boolean marker, long timestamp) {
        final DatagramSocket socket = MediaManager.videoSocket;
        final InetSocketAddress to = MediaManager.videoPeer;
        if (socket == null || to == null)
            return;
        final byte[] packet = new byte[12 + header.length + len];
        ByteBuffer.wrap(packet).put((byte) 0x80).put((byte) ((marker ? 0x80 : 0) | payloadType))
                .putShort((short) sequence++).putInt((int) timestamp).putInt(ssrc).put(header).put(data, off, len);
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(new DatagramPacket(packet, packet.length, to));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void stop() {
        if (running)
            codec.stop();
        running = false;
    }

    public void release() {
        running = false;
        codec.release();
        sender.shutdown();
    }
}
