package com.bralator.photofinish

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core3.PermissionService
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/** Test helpers: what a screen shows, as texts and as a PNG. */
object Screens {
    /** As after the onboarding on a phone with a back and a front camera: the flag stored, every permission granted. */
    fun onboarded() {
        val app = RuntimeEnvironment.getApplication()
        val cameras = app.getSystemService(CameraManager::class.java)
        if (cameras.cameraIdList.isEmpty()) for (id in listOf("0", "1"))
            Shadows.shadowOf(cameras).addCamera(id, ShadowCameraCharacteristics.newCameraCharacteristics())
        app.getSharedPreferences("", 0).edit().putBoolean("onboardingProgress", true).commit()
        Shadows.shadowOf(app).grantPermissions(*PermissionService.PERMISSIONS.toTypedArray())
    }

    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        val own = if (view is TextView && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
        val children = if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
        return own + children
    }

    /** Lets the main looper and the app's background threads work until [done], for 10 s at most. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The texts of the dialog shown last, or none. */
    fun dialogTexts(): List<String> = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList()

    fun dialogButton(which: Int): android.widget.Button =
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(which)

    /** Opens camera "0" as the run screen sets it up for frames, and gives the screen its preview request. */
    fun openCamera(run: CameraDetectionActivity) {
        RuntimeEnvironment.getApplication().getSystemService(CameraManager::class.java).openCamera("0", object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                run.previewRequestBuilder = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD)
            }
            override fun onDisconnected(camera: CameraDevice) {}
            override fun onError(camera: CameraDevice, error: Int) {}
        }, null)
        texts(run)
    }

    fun texts(activity: Activity): List<String> {
        ShadowLooper.idleMainLooper()
        return texts(activity.window.decorView)
    }

    /** Draws the activity's window into target/screens/<name>.png and returns the file. */
    fun savePng(activity: Activity, name: String): File {
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }
}
