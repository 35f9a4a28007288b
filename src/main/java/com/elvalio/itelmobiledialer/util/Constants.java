package com.elvalio.itelmobiledialer.util;

/**
 * Fixed values shared by the screens. VIDEO_BITRATES is indexed by the "video_bitrate" preference
 * (default index 2); the first two select 640x480 video, the rest 320x240.
 */
public final class Constants {
    public static final String[] VIDEO_BITRATES = {"768", "512", "256"};
}
