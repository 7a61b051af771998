package app.core3

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.bralator.photofinish.R
import util.DialogBuilder

/**
 * Asks for the runtime permissions the app needs (camera, microphone, Bluetooth and location for
 * the devices of a run). A permission refused for good is granted in the system settings, and
 * checked again when the screen resumes.
 */
class PermissionService(activity: Activity, fragment: Fragment?) {
    @JvmField
    val context: Activity = activity

    /** Set when the settings screen was opened, so the next resume checks the permissions. */
    @JvmField
    var checkOnResume = false

    /** Runs when the settings dialog is declined. */
    @JvmField
    var onComplete: (() -> Any?)? = null

    private var onGranted: () -> Any? = {}
    private var onDenied: () -> Any? = {}

    init {
        (fragment ?: activity as LifecycleOwner).lifecycle.addObserver(LifecycleDispatcher(2, this, PERMISSIONS))
    }

    fun isGranted(): Boolean = PERMISSIONS.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    fun requestPermissions(onPermissionsGranted: () -> Any?, onPermissionsDenied: () -> Any?) {
        onGranted = onPermissionsGranted
        onDenied = onPermissionsDenied
        onComplete = onPermissionsDenied
        if (isGranted()) {
            onPermissionsGranted()
            return
        }
        val registry = (context as ComponentActivity).activityResultRegistry
        registry.register("permissions#" + System.identityHashCode(this), ActivityResultContracts.RequestMultiplePermissions(),
            @Suppress("UNCHECKED_CAST") (PermissionResultCallback(this, 0) as ActivityResultCallback<Map<String, Boolean>>)).launch(PERMISSIONS.toTypedArray())
    }

    fun onPermissionsGranted() = onGranted()

    fun onPermissionsDenied() = onDenied()

    /** A refusal that the system will no longer ask about leads to the settings dialog. */
    fun onPermissionsResult(result: Map<String, Boolean>) {
        val refused = result.filterValues { !it }.keys
        when {
            refused.isEmpty() && isGranted() -> onPermissionsGranted()
            refused.any { !ActivityCompat.shouldShowRequestPermissionRationale(context, it) } ->
                DialogBuilder(context).apply {
                    setMessage(context.getString(R.string.grant_permissions_in_settings))
                    setPositiveButton(context.getString(R.string.open_settings), SettingsDialogClickListener(this@PermissionService, 0))
                    setNegativeButton(context.getString(R.string.cancel), SettingsDialogClickListener(this@PermissionService, 1))
                }.show()
            else -> onPermissionsDenied()
        }
    }

    companion object {
        @JvmField
        val PERMISSIONS: List<String> = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION) + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) listOf(Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE) else emptyList()
    }
}
