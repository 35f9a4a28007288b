package com.elvalio.itelmobiledialer.video.encoding;

/** Parameter sets (SPS/PPS) of an H.264 stream; the call screen only declares a field of this type. */
public class H264ParameterSets {
}
