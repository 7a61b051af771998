/*
 * Pairs a block of audio samples with one timestamp; the array is kept as passed rather than
 * copied, and must not be null.
 */
package app.core3;

public final class TimedAudioBuffer {
    public final float[] samples;
    public final long timestamp;

    public TimedAudioBuffer(float[] buffer, long timestamp) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(buffer, "buffer");
        this.samples = buffer;
        this.timestamp = timestamp;
    }
}
