package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Player that decodes with the device's hardware decoder (codec 264 or 263). */
public class HardwareVideoPlayer extends VideoPlayer {
    public HardwareVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }
}
