package com.elvalio.itelmobiledialer.video.encoding;

import java.util.ArrayList;
import java.util.List;

/** The parameter sets (SPS, PPS NAL units) of the H.264 stream, from the encoder's codec-config output. */
public class H264ParameterSets {
    List<byte[]> units = new ArrayList<byte[]>();
}
