/*
 * Shows, for the first two cameras the camera service lists, whether their frame timestamps rate
 * as optimal or low for timing accuracy. onCreate reads each camera's SENSOR_INFO_TIMESTAMP_SOURCE
 * and fills the matching TextView with a verdict string and a background colour: green for a
 * realtime source, yellow otherwise. The first camera always gets a verdict, and the second row is
 * filled only when a second camera id exists.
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

class FAQActivity : AppBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)

        var tempStr: String
        var tempInt: Int
        val textViewTimeAccuracy = findViewById<TextView>(R.id.textViewTimeAccuracy)
        val textViewTimeAccuracyFrontCamera = findViewById<TextView>(R.id.textViewTimeAccuracyFrontCamera)

        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        val cameraId = cameraManager.cameraIdList[0]!!
        val characteristicsBackCamera = cameraManager.getCameraCharacteristics(cameraId)
        val timestampSourceBackCamera = characteristicsBackCamera.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)

        // REALTIME means sensor timestamps share the elapsedRealtimeNanos clock, so they can be
        // compared with other system times; a missing key or any other source value falls to the
        // low verdict.
        if (timestampSourceBackCamera != null && timestampSourceBackCamera == CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
            tempStr = getString(R.string.optimal)
            textViewTimeAccuracy.text = tempStr
            tempInt = R.color.green
            textViewTimeAccuracy.setBackgroundResource(tempInt)
        } else {
            tempStr = getString(R.string.low)
            textViewTimeAccuracy.text = tempStr
            tempInt = R.color.yellow
            textViewTimeAccuracy.setBackgroundResource(tempInt)
        }

        // With only one camera listed, onCreate returns here and the second row keeps whatever the
        // layout gives it.
        val frontCameraId = cameraManager.cameraIdList.getOrNull(1) ?: return

        val characteristicsFrontCamera = cameraManager.getCameraCharacteristics(frontCameraId)
        val timestampSourceFrontCamera = characteristicsFrontCamera.get(CameraCharacteristics.SENSOR_INFO_TIMESTAMP_SOURCE)

        if (timestampSourceFrontCamera != null && timestampSourceFrontCamera == CameraMetadata.SENSOR_INFO_TIMESTAMP_SOURCE_REALTIME) {
            tempStr = getString(R.string.optimal)
            textViewTimeAccuracyFrontCamera.text = tempStr
            tempInt = R.color.green
            textViewTimeAccuracyFrontCamera.setBackgroundResource(tempInt)
        } else {
            tempStr = getString(R.string.low)
            textViewTimeAccuracyFrontCamera.text = tempStr
            tempInt = R.color.yellow
            textViewTimeAccuracyFrontCamera.setBackgroundResource(tempInt)
        }
    }
}
