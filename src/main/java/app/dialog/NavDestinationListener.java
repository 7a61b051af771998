/*
 * Navigation listener that refreshes the MainActivity's UI on every destination change, and first
 * updates its device info when that info is present.
 */
package app.dialog;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.bralator.photofinish.MainActivity;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    @Override
    public final void onDestinationChanged(NavController navController, NavDestination destination, Bundle arguments) {
        MainActivity activity = this.activity;
        // The null check skips the update until device info exists, and when the update does run,
        // it runs before refreshUi.
        if (activity.deviceInfo != null) {
            activity.updateDeviceInfo();
        }
        activity.refreshUi();
    }

    public NavDestinationListener(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
