/*
 * Records microphone audio into an MPEG-4 file in a Recordings folder on external storage, driven
 * by a RecordTouchListener on the record button. startRecording builds and starts a MediaRecorder
 * and stores the recorder, its output file and the start time on the fragment. stopRecording must
 * follow it: it stops the recorder, deletes recordings shorter than a second and passes longer
 * ones to the host's SoundRecordListener. onPause stops any running recorder and shows a
 * cancellation toast, and the host must implement SoundRecordListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.mobiledialer.sweet_phone.sweet_phone_16232.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class SoundRecorderFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so stopRecording checks it for null before
     * reporting.
     */
    SoundRecordListener listener;
    ImageView recordButton;
    /**
     * Non-null only while a recording is running, which is how onPause knows whether anything
     * needs stopping.
     */
    MediaRecorder recorder = null;
    File outputFile = null;
    /**
     * Start time in ms while recording. stopRecording replaces it with the duration and then
     * resets it to 0.
     */
    long startTime = 0;

    static void startRecording(SoundRecorderFragment fragment) {
        Log.d("Jdoe", "start recording");
        fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_stop);
        fragment.recorder = new MediaRecorder();
        fragment.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        fragment.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        // The name uses the current time down to the second, so two recordings started in the same
        // second get the same name.
        String fileName = "RECORDING_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".mp3";
        File directory = new File(Environment.getExternalStorageDirectory() + "/Recordings");
        // mkdir creates only the Recordings folder itself, not any missing parent folders.
        if (!directory.exists()) {
            directory.mkdir();
        }
        fragment.outputFile = new File(directory, fileName);

        fragment.recorder.setOutputFile(fragment.outputFile.getAbsolutePath());
        // Devices above Gingerbread (API 9) record AAC, and older ones use AMR narrowband.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } else {
            fragment.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        try {
            fragment.recorder.prepare();
        } catch (IOException e) {
            Log.e("Jdoe", "prepare() failed");
            // An unprepared recorder cannot start: it is released and nothing is recorded.
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            fragment.recorder.release();
            fragment.recorder = null;
            return;
        }
        // start is reached only after prepare has succeeded, as MediaRecorder requires.
        fragment.recorder.start();
        // The start time is kept so that stopRecording can measure the recording's length.
        fragment.startTime = System.currentTimeMillis();
    }

    static void stopRecording(SoundRecorderFragment fragment) {
        Log.d("Jdoe", "stop recording");
        try {
            // startTime now holds the length of the recording
            fragment.startTime = System.currentTimeMillis() - fragment.startTime;
            fragment.recordButton.setImageResource(R.drawable.ic_audiorecord_start);
            try {
                fragment.recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio was captured; the recording is discarded as too short.
                fragment.startTime = 0L;
            }
            // For example, a 600 ms hold leaves a duration of 600, so the file is deleted below,
            // while a 1500 ms hold sends the path to the listener. Setting recorder to null
            // afterwards tells onPause that nothing is running.
            fragment.recorder.release();
            fragment.recorder = null;
            fragment.outputFile.getAbsolutePath();
            // recordings shorter than a second are discarded
            if (fragment.startTime < 1000L) {
                if (fragment.outputFile != null && fragment.outputFile.exists()) {
                    fragment.outputFile.delete();
                }
            } else if (fragment.listener != null) {
                fragment.listener.onSoundRecorded(fragment.outputFile.getAbsolutePath());
            }
            // Reset so that a later stop without a new start does not reuse this duration.
            fragment.startTime = 0L;
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sound_recorder, container, false);

        this.recordButton = (ImageView) view.findViewById(R.id.recordSound);
        this.recordButton.setOnTouchListener(new RecordTouchListener(this));

        return view;
    }

    @Override
    public final void onPause() {
        super.onPause();
        Log.d("Jdoe", "Audio recorder dialog on Pause");
        if (this.recorder != null) {

            // The toast appears whenever the fragment pauses during a recording.
            Toast.makeText(getActivity(), R.string.recording_cancelled, Toast.LENGTH_SHORT).show();

            try {
                // If stop throws, the partial file is deleted. A successful stop here keeps the
                // file but does not report it to the listener. In both cases the recorder is
                // released and cleared.
                recorder.stop();
            } catch (RuntimeException e) {

                if (this.outputFile != null) {
                    if (this.outputFile.exists())
                        this.outputFile.delete();
                }
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            this.listener = (SoundRecordListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // Cleared so a recording that ends after detach is not reported to the activity.
        this.listener = null;
    }
}
