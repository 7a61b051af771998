/*
 * Reports whether the first two cameras listed by the camera service give frame timestamps good
 * enough for timing, as a low or optimal verdict. For each camera, onCreate reads
 * SENSOR_INFO_TIMESTAMP_SOURCE and writes the verdict text into its TextView with a yellow or
 * green background. The first camera is always checked, and the second only when the camera list
 * holds another id.
 */
package com.bralator.photofinish.activity

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Bundle
import android.widget.TextView
import com.bralator.photofinish.R
import androidx.appcompat.app.AppCompatActivity as AppBaseActivity

class InfoActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        var tempStr: String
        var tempInt: Int
        val textViewTimeAccuracy = findViewById<TextView>(R.id.textViewTimeAccuracy)
        val textViewTimeAccuracyFrontCamera = findViewById<TextView>(R.id.textViewTimeAccuracyFrontCamera)

        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        // Index 0 of the camera list is the one reported in the main accuracy row.
        val cameraId = cameraManager.cameraIdList[0]!!
        val characteristicsBackCamera = cameraManager.getCameraCharacteristics(cameraId)
        val timestampSourceBackCamera = characteristicsBackCamera.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)

        // Anything other than a REALTIME source, including a missing key, counts as low; REALTIME
        // timestamps share the elapsedRealtimeNanos clock and can be set against other system
        // times.
        if (timestampSourceBackCamera == null || timestampSourceBackCamera != CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
            tempStr = getString(R.string.low)
            textViewTimeAccuracy.text = tempStr
            tempInt = R.color.yellow
            textViewTimeAccuracy.setBackgroundResource(tempInt)
        } else {
            tempStr = getString(R.string.optimal)
            textViewTimeAccuracy.text = tempStr
            tempInt = R.color.green
            textViewTimeAccuracy.setBackgroundResource(tempInt)
        }

        // A device with a single listed camera stops here, leaving the second row as the layout
        // defines it.
        val frontCameraId = cameraManager.cameraIdList.getOrNull(1) ?: return

        val characteristicsFrontCamera = cameraManager.getCameraCharacteristics(frontCameraId)
        val timestampSourceFrontCamera = characteristicsFrontCamera.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)

        if (timestampSourceFrontCamera == null || timestampSourceFrontCamera != CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
            tempStr = getString(R.string.low)
            textViewTimeAccuracyFrontCamera.text = tempStr
            tempInt = R.color.yellow
            textViewTimeAccuracyFrontCamera.setBackgroundResource(tempInt)
        } else {
            tempStr = getString(R.string.optimal)
            textViewTimeAccuracyFrontCamera.text = tempStr
            tempInt = R.color.green
            textViewTimeAccuracyFrontCamera.setBackgroundResource(tempInt)
        }
    }
}
