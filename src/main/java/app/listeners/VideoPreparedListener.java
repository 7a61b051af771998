/*
 * Starts the calibration instruction video once its media is prepared, looping it without sound,
 * and scrolls the fragment's instructions back to the top.
 */
package app.listeners;

import android.media.MediaPlayer;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.bralator.photofinish.view.sessionconfiguration.CalibrationFragment;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;
    public final CalibrationFragment calibrationFragment;

    public VideoPreparedListener(VideoView videoView, CalibrationFragment calibrationFragment) {
        this.videoView = videoView;
        this.calibrationFragment = calibrationFragment;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        CalibrationFragment calibrationFragment = this.calibrationFragment;
        mediaPlayer.setLooping(true);
        // Both channel volumes are zero, so playback is muted.
        mediaPlayer.setVolume(0.0f, 0.0f);
        this.videoView.start();
        ScrollView scrollView = calibrationFragment.instructionsScrollView;
        // Scrolls to x 0 and y 0, the top left of the instructions.
        scrollView.smoothScrollTo(0, 0);
    }
}
