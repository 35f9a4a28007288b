package com.elvalio.itelmobiledialer.ims;

/**
 * Host of SoundRecorderFragment: given the path of each finished recording.
 */
interface SoundRecordListener {
    void onSoundRecorded(String audioPath);
}
