package app.dialog;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;

import com.bralator.photofinish.MainActivity;
import com.bralator.photofinish.database.AppDatabase;

public final class NavDestinationListener implements NavController.OnDestinationChangedListener {
    public final MainActivity activity;

    @Override
    public final void a(NavController navController, NavDestination destination) {
        MainActivity activity = this.activity;
        AppDatabase db = MainActivity.database;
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
