package com.elvalio.itelmobiledialer.video;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;
import android.view.SurfaceView;

import com.elvalio.itelmobiledialer.Switching;
import com.elvalio.itelmobiledialer.media.MediaManager;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.encoding.H263PlusEncoder;
import com.elvalio.itelmobiledialer.video.encoding.H264Encoder;
import com.elvalio.itelmobiledialer.video.player.HardwareVideoPlayer;
import com.elvalio.itelmobiledialer.video.player.RenderingSurface;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;
import com.elvalio.itelmobiledialer.video.receiver.H263PlusReceiver;
import com.elvalio.itelmobiledialer.video.receiver.H264Receiver;
import com.elvalio.itelmobiledialer.video.receiver.VideoReceiver;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

/** Camera frame -> encoder (MediaCodec) -> RTP over UDP -> receiver -> player (MediaCodec), per codec. */
@RunWith(RobolectricTestRunner.class)
public class VideoPipelineTest {
    static final int W = 320, H = 240;

    /** NV21 frame whose luma at (x,y) is x + 7y (mod 127) + 1, never 0. */
    static byte[] frame() {
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int i = 0; i < W * H; i++)
            nv21[i] = (byte) ((i % W + 7 * (i / W)) % 127 + 1);
        return nv21;
    }

    /** An encoder that puts head, then the first 3000 bytes of its input picture, out as one frame. */
    static void addEncoder(String mime, final byte[] head) {
        ShadowMediaCodec.addEncoder(mime, new ShadowMediaCodec.CodecConfig(W * H * 3 / 2, 4000,
                (in, out) -> {
                    byte[] picture = new byte[3000];
                    in.get(picture);
                    out.put(head).put(picture);
                }));
    }

    static List<byte[]> addDecoder(String mime) {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder(mime, new ShadowMediaCodec.CodecConfig(8000, 8000, (in, out) -> {
            byte[] b = new byte[in.remaining()];
            in.get(b);
            decoded.add(b);
        }));
        return decoded;
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
    }

    @Test
    public void framesCrossRtpWholeAndUpright() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] h264Head = {0, 0, 0, 1, 0x67, 0x42, 0x1E, 0, 0, 0, 1, 0x65};
        byte[] h263Head = {0, 0, (byte) 0x80, 2};
        addEncoder("video/avc", h264Head);
        addEncoder("video/3gpp", h263Head);
        List<byte[]> h264 = addDecoder("video/avc"), h263 = addDecoder("video/3gpp");
        ColorFormatAndRotationHandler.setFrameSize(H, W);
        ColorFormatAndRotationHandler.rotation = 90;
        // turned clockwise, row x of the picture is column x read bottom up
        byte[] turned = new byte[3000];
        for (int j = 0; j < 3000; j++)
            turned[j] = (byte) ((j / H + 7 * (H - 1 - j % H)) % 127 + 1);
        for (int codec : new int[] {264, 2631998}) {
            Encoder encoder = codec == 264 ? new H264Encoder(W, H, context) : new H263PlusEncoder(W, H, context);
            VideoPlayer player = new HardwareVideoPlayer(codec == 264 ? 264 : 263, null);
            player.setVideoSize(W, H);
            player.setSurface(new RenderingSurface(new SurfaceView(context).getHolder()));
            // the call's video socket, with the peer at its own address
            MediaManager.videoSocket = new DatagramSocket();
            MediaManager.videoPeer = new InetSocketAddress("127.0.0.1", MediaManager.videoSocket.getLocalPort());
            VideoReceiver receiver = codec == 264 ? new H264Receiver(player) : new H263PlusReceiver(player);
            receiver.start();
            encoder.start();
            encoder.encode(frame());
            List<byte[]> decoded = codec == 264 ? h264 : h263;
            Switching.waitFor(() -> decoded.size() == 1);
            byte[] head = codec == 264 ? h264Head : h263Head;
            byte[] sent = Arrays.copyOf(head, head.length + 3000);
            System.arraycopy(turned, 0, sent, head.length, 3000);
            assertArrayEquals(sent, decoded.get(0));
            encoder.stop();
            encoder.release();
            MediaManager.videoSocket.close();
        }
    }
}
