/*
 * Holds one audio calibration result: the device's name and patch string, the microphone and touch
 * delays each as a single value in nanoseconds and in milliseconds with the list of measurements
 * behind it, and an accelerometer flag. equals, hashCode and toString each use all eleven fields.
 * Two instances are equal only when every delay value and every measurement list match element by
 * element.
 */
package app.core3;

import java.util.ArrayList;
import java.util.List;

public final class AudioCalibrationData {

	    public final String deviceName;

	    public final String devicePatch;

	    /**
	     * Stored as passed. It is not derived from microphoneDelayMillis, so the caller supplies
	     * both units separately.
	     */
	    public final long microphoneDelayNanos;

	    /**
	     * The list reference is stored without copying, so later changes to the caller's list show
	     * through here and change equals and hashCode results.
	     */
	    public final List<Long> microphoneDelayMeasurementsNanos;

	    public final long microphoneDelayMillis;

	    /**
	     * Declared as List, but the constructor only accepts an ArrayList for it.
	     */
	    public final List<Long> microphoneDelayMeasurementsMillis;

	    public final long touchDelayNanos;

	    public final List<Long> touchDelayMeasurementsNanos;

	    public final long touchDelayMillis;

	    public final List<Long> touchDelayMeasurementsMillis;

	    /**
	     * The only constructor sets this to true, so every instance built here reports the
	     * accelerometer as used.
	     */
	    public final boolean accelerometerUsed;

	    public AudioCalibrationData(String deviceName, String devicePatch, long microphoneDelayNanos, List<Long> microphoneDelayMeasurementsNanos, long microphoneDelayMillis, ArrayList<Long> microphoneDelayMeasurementsMillis, long touchDelayNanos, List<Long> touchDelayMeasurementsNanos, long touchDelayMillis, ArrayList<Long> touchDelayMeasurementsMillis) {
	        // Kotlin's checkNotNullParameter throws on a null name or patch. The measurement lists
	        // are not checked, yet hashCode calls hashCode on each list, so they must be non-null
	        // for hashing.
	        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(deviceName, "deviceName");
	        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(devicePatch, "devicePatch");
	        this.deviceName = deviceName;
	        this.devicePatch = devicePatch;
	        this.microphoneDelayNanos = microphoneDelayNanos;
	        this.microphoneDelayMeasurementsNanos = microphoneDelayMeasurementsNanos;
	        this.microphoneDelayMillis = microphoneDelayMillis;
	        this.microphoneDelayMeasurementsMillis = microphoneDelayMeasurementsMillis;
	        this.touchDelayNanos = touchDelayNanos;
	        this.touchDelayMeasurementsNanos = touchDelayMeasurementsNanos;
	        this.touchDelayMillis = touchDelayMillis;
	        this.touchDelayMeasurementsMillis = touchDelayMeasurementsMillis;
	        this.accelerometerUsed = true;
	    }

	    @Override
	    public boolean equals(Object other) {
	        if (this == other) {
	            return true;
	        }
	        if (!(other instanceof AudioCalibrationData)) {
	            return false;
	        }
	        AudioCalibrationData that = (AudioCalibrationData) other;
	        // Intrinsics.areEqual treats two nulls as equal and otherwise defers to equals, so
	        // strings compare by content.
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.deviceName, that.deviceName)) {
	            return false;
	        }
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.devicePatch, that.devicePatch)) {
	            return false;
	        }
	        if (this.microphoneDelayNanos != that.microphoneDelayNanos) {
	            return false;
	        }
	        // List equality is positional: the same measurements in a different order make the
	        // instances unequal.
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.microphoneDelayMeasurementsNanos, that.microphoneDelayMeasurementsNanos)) {
	            return false;
	        }
	        if (this.microphoneDelayMillis != that.microphoneDelayMillis) {
	            return false;
	        }
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.microphoneDelayMeasurementsMillis, that.microphoneDelayMeasurementsMillis)) {
	            return false;
	        }
	        if (this.touchDelayNanos != that.touchDelayNanos) {
	            return false;
	        }
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.touchDelayMeasurementsNanos, that.touchDelayMeasurementsNanos)) {
	            return false;
	        }
	        if (this.touchDelayMillis != that.touchDelayMillis) {
	            return false;
	        }
	        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.touchDelayMeasurementsMillis, that.touchDelayMeasurementsMillis)) {
	            return false;
	        }
	        return this.accelerometerUsed == that.accelerometerUsed;
	    }

	    @Override
	    public int hashCode() {
	        // Uses the usual 31-multiplier chain in field order, with h starting at the deviceName
	        // hash and each later field giving h = h*31 + fieldHash. For example, name hash 1 and
	        // patch hash 2 give 1*31 + 2 = 33 before the next step; accelerometerUsed adds 1 or 0
	        // last. Overflow wraps silently, as int arithmetic does.
	        int hashCode = this.deviceName.hashCode() * 31;
	        return (this.accelerometerUsed ? 1 : 0) + ((this.touchDelayMeasurementsMillis.hashCode() + ((Long.hashCode(this.touchDelayMillis) + ((this.touchDelayMeasurementsNanos.hashCode() + ((Long.hashCode(this.touchDelayNanos) + ((this.microphoneDelayMeasurementsMillis.hashCode() + ((Long.hashCode(this.microphoneDelayMillis) + ((this.microphoneDelayMeasurementsNanos.hashCode() + ((Long.hashCode(this.microphoneDelayNanos) + ((this.devicePatch.hashCode() + hashCode) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
	    }

	    @Override
	    public String toString() {
	        // The output has the form AudioCalibrationData(deviceName=..., ...,
	        // accelerometerUsed=...), and the lists print through their own toString.
	        StringBuilder builder = new StringBuilder("AudioCalibrationData(deviceName=");
	        builder.append(this.deviceName);
	        builder.append(", devicePatch=");
	        builder.append(this.devicePatch);
	        builder.append(", microphoneDelayNanos=");
	        builder.append(this.microphoneDelayNanos);
	        builder.append(", microphoneDelayMeasurementsNanos=");
	        builder.append(this.microphoneDelayMeasurementsNanos);
	        builder.append(", microphoneDelayMillis=");
	        builder.append(this.microphoneDelayMillis);
	        builder.append(", microphoneDelayMeasurementsMillis=");
	        builder.append(this.microphoneDelayMeasurementsMillis);
	        builder.append(", touchDelayNanos=");
	        builder.append(this.touchDelayNanos);
	        builder.append(", touchDelayMeasurementsNanos=");
	        builder.append(this.touchDelayMeasurementsNanos);
	        builder.append(", touchDelayMillis=");
	        builder.append(this.touchDelayMillis);
	        builder.append(", touchDelayMeasurementsMillis=");
	        builder.append(this.touchDelayMeasurementsMillis);
	        builder.append(", accelerometerUsed=");
	        builder.append(this.accelerometerUsed);
	        builder.append(')');
	        return builder.toString();
	    }
}
