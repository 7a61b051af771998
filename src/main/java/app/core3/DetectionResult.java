/*
 * The three results a detection can end with, carried by CaptureConfig's resultSignal.
 */
package app.core3;

public enum DetectionResult {
    SUCCESS,
    TOO_MANY_MAXIMA,
    NO_SOUND_DETECTED
}
