/*
 * Runs a background loop that reads audio buffers from a SoundMeter, gives each a smoothed
 * timestamp and keeps a rolling window of roughly the last 1.05 seconds of buffers. Other threads
 * feed it through two queues. pendingRequests carries capture configs whose detection runs against
 * the window and then completes the config's timer or result signal. overlayList carries
 * start-sound overlays whose measurement runs on this thread. The loop ends when stopped is set or
 * the thread is interrupted.
 */
package app.core3;

import android.util.Log;

import com.bralator.photofinish.view.common.AudioWaveformView;

import camera.CameraActivity;
import util.Logger;
import util.CancellableTask;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.data.Overlay;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class AudioDelayLoopThread extends Thread {

	    public final SoundMeter soundMeter;

	    public final int readMode;

	    public final CameraActivity activity;

	    public final AudioWaveformView waveformView;

	    /**
	     * The audio window, read and written only inside run in the shown code. It is emptied
	     * after each detection and trimmed from the front once it spans more than 1.05 s.
	     */
	    public final LinkedList<TimedAudioBuffer> buffersWithTime;

	    /**
	     * Filled from other threads, for example by QueueBufferAction. The blocking queue makes
	     * those cross-thread adds visible to the loop.
	     */
	    public final LinkedBlockingQueue<CaptureConfig> pendingRequests;

	    /**
	     * Volatile so the loop sees a stop set from another thread. The loop checks it only
	     * between buffer reads.
	     */
	    public volatile boolean stopped;

	    /**
	     * Zero means no buffer has been read yet.
	     */
	    public long smoothedTimestampNanos;
	    /** Start sounds whose onset is to be measured once they are recorded. */
	    public final ConcurrentLinkedQueue<Overlay> overlayList = new ConcurrentLinkedQueue<>();

	    public AudioDelayLoopThread(SoundMeter soundMeter, int readMode, CameraActivity cameraActivity, AudioWaveformView audioWaveformView) {
	        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(soundMeter, "soundMeter");
	        this.soundMeter = soundMeter;
	        this.readMode = readMode;
	        this.activity = cameraActivity;
	        this.waveformView = audioWaveformView;
	        this.buffersWithTime = new LinkedList<>();
	        this.pendingRequests = new LinkedBlockingQueue<>();
	    }

	    @Override
	    public void run() {
	        try {
	            while (!this.stopped) {
	                TimedAudioBuffer timedAudioBuffer = this.soundMeter.readBuffer(this.readMode);
	                float[] samples = timedAudioBuffer.samples;
	                // nanoseconds covered by one buffer at 16 kHz
	                long length = ((long) samples.length) * 1000000L / 16L;
	                long previous = this.smoothedTimestampNanos;
	                // The first buffer takes its raw timestamp as the starting point for
	                // smoothing.
	                if (previous == 0) {
	                    this.smoothedTimestampNanos = timedAudioBuffer.timestamp;
	                } else {
	                    // The new time is previous + length + (gap - length)/10, so only a tenth
	                    // of any jitter passes through. With 1024-sample buffers, length is 64 ms;
	                    // a measured gap of 74 ms advances the time by 65 ms. Integer division
	                    // truncates toward zero.
	                    this.smoothedTimestampNanos = length + ((timedAudioBuffer.timestamp - previous) - length) / 10 + previous;
	                }
	                TimedAudioBuffer smoothedBuffer = new TimedAudioBuffer(samples, this.smoothedTimestampNanos);
	                this.buffersWithTime.add(smoothedBuffer);
	                if (this.buffersWithTime.size() > 1) {
	                    // A timestamp marks the buffer's last sample, so subtracting (n-1)*62500
	                    // ns gives its first sample. The log shows the gap between the newest
	                    // buffer's start and the previous buffer's end.
	                    TimedAudioBuffer lastBuffer = this.buffersWithTime.getLast();
	                    TimedAudioBuffer secondLastBuffer = this.buffersWithTime.get(this.buffersWithTime.size() - 2);
	                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(secondLastBuffer, "buffersWithTime[buffersWithTime.size - 2]");
	                    Logger.log("audioFixTyp", "lastBufferTimeStart - secondLastBufferTimeEnd ms: " + (((lastBuffer.timestamp - (lastBuffer.samples.length - 1) * 1000000L / 16L) - secondLastBuffer.timestamp) / 1000000L));
	                }
	                // Drains every queued overlay on each pass, skipping any whose cancel flag is
	                // set.
	                for (Overlay overlay = this.overlayList.poll(); overlay != null; overlay = this.overlayList.poll()) {
	                    if (!overlay.cancel.cancelled) overlay.measureFully.execute();
	                }
	                // A zero timeout makes this a non-blocking check, so audio reading continues
	                // when no request is waiting.
	                CaptureConfig config = this.pendingRequests.poll(0L, TimeUnit.SECONDS);
	                if (config != null) {
	                    SoundMeter.Result detection = SoundMeter.detect(config.threshold, this.buffersWithTime, this.waveformView, this.activity);
	                    DetectionResult status = detection.status;
	                    if (status == DetectionResult.SUCCESS) {
	                        CancellableTask<Long> timer = config.timer;
	                        Long delay = detection.delay;
	                        // A SUCCESS status without a delay makes this throw.
	                        kotlin.jvm.internal.Intrinsics.checkNotNull(delay);
	                        timer.complete(delay, this.activity);
	                    } else {
	                        config.resultSignal.complete(status, this.activity);
	                    }
	                    // Cleared after any detection, success or not, so the next request sees
	                    // only audio recorded afterwards.
	                    this.buffersWithTime.clear();
	                }

	                if (!this.buffersWithTime.isEmpty()) {
	                    TimedAudioBuffer firstBuffer = this.buffersWithTime.getFirst();
	                    long firstOffset = (firstBuffer.samples.length - 1) * 1000000L / 16L;
	                    long firstValueTime = firstBuffer.timestamp - firstOffset;
	                    TimedAudioBuffer lastBuffer = this.buffersWithTime.getLast();
	                    int lastIndex = this.buffersWithTime.getLast().samples.length - 1;
	                    // lastIndex is the final sample, so lastOffset is zero and the span runs
	                    // from the first buffer's first sample to the newest buffer's timestamp.
	                    long lastOffset = ((lastBuffer.samples.length - 1) - lastIndex) * 1000000L / 16L;
	                    long span = (lastBuffer.timestamp - lastOffset) - firstValueTime;
	                    Log.d("AudioDelayLoop5", "timeOfFirstValue - timeOfLastValue ms: " + (span / 1000000L) + "; firstval: " + firstValueTime);
	                    // At most one buffer is dropped per read. With 64 ms buffers the window
	                    // settles near 17 buffers.
	                    if (span > 1050000000L) {
	                        Log.d("AudioDelayLoop5", "removeFirst");
	                        this.buffersWithTime.removeFirst();
	                    }
	                }
	            }
	        } catch (InterruptedException ignored) {
	        }
	    }
}
