package app.core3;

/**
 * Pairs samples with a timestamp. The array is kept as passed, not copied.
 */
public final class TimedAudioBuffer {
    public final float[] samples;
    public final long timestamp;

    public TimedAudioBuffer(float[] buffer, long timestamp) {
        fa.h_2.f(buffer, "buffer");
        this.samples = buffer;
        this.timestamp = timestamp;
    }
}
