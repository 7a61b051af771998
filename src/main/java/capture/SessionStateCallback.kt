package capture

import android.hardware.camera2.CameraCaptureSession
import android.util.Log
import com.bralator.photofinish.view.ongoingsession.OngoingSessionActivity2

/** Starts the repeating preview request once the camera's capture session is configured. */
class SessionStateCallback(private val owner: OngoingSessionActivity2) : CameraCaptureSession.StateCallback() {
    override fun onConfigured(session: CameraCaptureSession) {
        if (owner.cameraDevice == null) return
        owner.captureSession = session
        try {
            owner.previewRequest = owner.previewRequestBuilder!!.build()
            session.setRepeatingRequest(owner.previewRequest!!, null, owner.backgroundHandler)
        } catch (e: Exception) {
            Log.e("SessionStateCallback", "Cannot start the preview", e)
        }
    }

    override fun onConfigureFailed(session: CameraCaptureSession) {
        Log.e("SessionStateCallback", "Capture session configuration failed")
    }
}
