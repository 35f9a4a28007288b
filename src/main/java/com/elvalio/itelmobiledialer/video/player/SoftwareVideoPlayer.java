package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;

/** Player that decodes in software (the ffmpeg decoder), used when the hardware one fails. */
public class SoftwareVideoPlayer extends VideoPlayer {
    public SoftwareVideoPlayer(int codec, VideoCallFrameActivity activity) {
        super(codec, activity);
    }
}
