/*
 * Handles the two buttons of the GPS dialog built in MultiSessionActivity.checkGpsStatus. Flag 0,
 * the positive button, opens the location settings only while GPS is still off and sets
 * gpsSettingsOpened so the next onResume checks again; any other flag calls releaseListeners.
 */
package app.ble

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.provider.Settings

class DialogClickListener(val multiSessionActivity: MultiSessionActivity, val flag: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        when (flag) {
            0 -> {
                val locationManager = multiSessionActivity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    multiSessionActivity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    multiSessionActivity.gpsSettingsOpened = true
                }
            }
            else -> multiSessionActivity.releaseListeners()
        }
    }

}
