package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * H.264 encoder of the local video (codec type 264). Its Annex-B output goes out per RFC 6184: a NAL
 * unit that fits in one packet alone, a larger one in FU-A fragments; SPS and PPS go before each
 * IDR picture.
 */
public class H264Encoder extends Encoder {
    final H264ParameterSets parameterSets = new H264ParameterSets();

    public H264Encoder(int width, int height, Context context) throws IOException {
        super(width, height, context, MediaFormat.MIMETYPE_VIDEO_AVC, 96);
    }

    @Override
    void packetize(byte[] data, long timestamp, boolean config) {
        List<byte[]> units = nalUnits(data);
        if (config) {
            parameterSets.units = units;
            return;
        }
        for (byte[] unit : units)
            if ((unit[0] & 0x1F) == 5) {
                for (byte[] set : parameterSets.units)
                    sendUnit(set, false, timestamp);
                break;
            }
        for (int i = 0; i < units.size(); i++)
            sendUnit(units.get(i), i == units.size() - 1, timestamp);
    }

    private void sendUnit(byte[] nal, boolean last, long timestamp) {
        if (nal.length <= MAX_PAYLOAD) {
            send(new byte[0], nal, 0, nal.length, last, timestamp);
            return;
        }
        for (int off = 1; off < nal.length; off += MAX_PAYLOAD - 2) {
            int len = Math.min(MAX_PAYLOAD - 2, nal.length - off);
            boolean end = off + len == nal.length;
            byte[] fu = {(byte) (nal[0] & 0xE0 | 28), (byte) ((off == 1 ? 0x80 : 0) | (end ? 0x40 : 0) | nal[0] & 0x1F)};
            send(fu, nal, off, len, last && end, timestamp);
        }
    }

    // the NAL units of an Annex-B stream, without their start codes
    static List<byte[]> nalUnits(byte[] d) {
        List<byte[]> units = new ArrayList<byte[]>();
        int start = -1;
        for (int i = 0; i + 2 < d.length; i++)
            if (d[i] == 0 && d[i + 1] == 0 && d[i + 2] == 1) {
                if (start >= 0)
                    units.add(Arrays.copyOfRange(d, start, d[i - 1] == 0 ? i - 1 : i));
                start = i + 3;
                i += 2;
            }
        if (start >= 0 && start < d.length)
            units.add(Arrays.copyOfRange(d, start, d.length));
        return units;
    }
}
