/*
 * Turns a configured camera2 capture session into a running preview for one of two owners. Each
 * public constructor passes an owner-specific start step to the private one as a lambda. That step
 * stores the session, builds the preview request from the owner's builder and repeats it on the
 * owner's background handler. onConfigured runs the step and logs any exception instead of
 * rethrowing it.
 */
package capture

import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity
import w8.DetectionCallback

/** Starts the repeating preview request once the camera's capture session is configured. */
class SessionStateCallback private constructor(private val start: (CameraCaptureSession) -> Unit) : CameraCaptureSession.StateCallback() {
    /**
     * Does nothing when the owner has no camera device at configuration time.
     */
    constructor(owner: CameraDetectionActivity) : this({ session ->
        if (owner.cameraDevice != null) {
            owner.captureSession = session
            owner.previewRequest = owner.previewRequestBuilder!!.build()
            session.setRepeatingRequest(owner.previewRequest!!, null, owner.backgroundHandler)
        }
    })

    /** The older version's timer. */
    constructor(timer: DetectionCallback) : this({ session ->
        timer.captureSession = session
        timer.captureRequest = timer.previewBuilder!!.build()
        session.setRepeatingRequest(timer.captureRequest!!, null, timer.backgroundHandler)
    })

    override fun onConfigured(session: CameraCaptureSession) {
        // An exception from the step, such as a null builder hitting !!, is only logged, so the
        // preview stays off.
        try {
            start(session)
        } catch (e: Exception) {
            Log.e("SessionStateCallback", "Cannot start the preview", e)
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        Log.e("SessionStateCallback", "Capture session configuration failed")
    }
}
