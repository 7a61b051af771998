package app.core3

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.SystemClock
import camera.CameraActivity
import com.bralator.photofinish.view.common.AudioWaveformView
import java.util.LinkedList
import kotlin.math.abs

/**
 * The microphone at 16 kHz, read in buffers stamped with the elapsed-realtime clock, and the
 * search for a sound's onset in them.
 */
@SuppressLint("MissingPermission")
class SoundMeter {
    /** Samples per read: 1/32 s. */
    @JvmField
    val bufferSize = SAMPLE_RATE / 32

    private val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
        AudioFormat.ENCODING_PCM_FLOAT, maxOf(bufferSize * 4 * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_FLOAT)))

    fun start() = audioRecord.startRecording()

    fun stop() {
        audioRecord.stop()
        audioRecord.release()
    }

    /** Reads one buffer; its timestamp is the time of its last sample. */
    fun readBuffer(readMode: Int): TimedAudioBuffer {
        val samples = FloatArray(bufferSize)
        var read = 0
        while (read < bufferSize) {
            val count = audioRecord.read(samples, read, bufferSize - read, readMode)
            if (count <= 0) break
            read += count
        }
        return TimedAudioBuffer(samples, SystemClock.elapsedRealtimeNanos())
    }

    /** Where a sound was found: the time of its first loud sample, or why none was. */
    class Result(@JvmField val delay: Long?, @JvmField val status: DetectionResult)

    companion object {
        const val SAMPLE_RATE = 16000
        private const val NANOS_PER_SAMPLE = 1_000_000L / 16L

        /** Loud parts closer than this (in samples, 60 ms) belong to one sound. */
        private const val MERGE_GAP = SAMPLE_RATE * 60 / 1000

        /**
         * Finds the one sound louder than [threshold] in [buffers]. Several separate sounds are
         * TOO_MANY_MAXIMA, none is NO_SOUND_DETECTED.
         */
        @JvmStatic
        fun detect(threshold: Float, buffers: LinkedList<TimedAudioBuffer>, waveformView: AudioWaveformView?,
                   activity: CameraActivity): Result {
            val times = ArrayList<Long>()
            val samples = ArrayList<Float>()
            for (buffer in buffers) {
                buffer.samples.forEachIndexed { index, value ->
                    samples += value
                    times += buffer.timestamp - (buffer.samples.size - 1 - index) * NANOS_PER_SAMPLE
                }
            }
            waveformView?.let { view -> activity.runOnUiThread { view.show(samples.toFloatArray(), threshold) } }
            var onset = -1
            var sounds = 0
            var lastLoud = -MERGE_GAP - 1
            samples.forEachIndexed { index, value ->
                if (abs(value) >= threshold) {
                    if (index - lastLoud > MERGE_GAP) {
                        sounds++
                        if (onset < 0) onset = index
                    }
                    lastLoud = index
                }
            }
            return when {
                sounds == 0 -> Result(null, DetectionResult.NO_SOUND_DETECTED)
                sounds > 1 -> Result(null, DetectionResult.TOO_MANY_MAXIMA)
                else -> Result(times[onset], DetectionResult.SUCCESS)
            }
        }
    }
}
