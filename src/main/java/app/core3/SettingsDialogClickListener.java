/*
 * Handles a PermissionService dialog button, choosing behaviour by type. Type 0 opens the system
 * app-details settings screen for this app's package and sets the service's checkOnResume flag.
 * Any other type runs the service's onComplete callback when one is set.
 */
package app.core3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {

	    public final int type;

	    public final PermissionService owner;

	    public SettingsDialogClickListener(PermissionService service, int type) {
	        this.type = type;
	        this.owner = service;
	    }

	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	        switch (this.type) {
	            case 0:
	                PermissionService service = this.owner;
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(service, "this$0");
	                Intent intent = new Intent();
	                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
	                Context context = service.context;
	                // A package: URI with this app's package name selects this app's own details
	                // page.
	                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
	                context.startActivity(intent);
	                // Set after the settings screen is launched, marking the service to check
	                // again on resume.
	                service.checkOnResume = true;
	                return;
	            default:
	                PermissionService owningService = this.owner;
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(owningService, "this$0");
	                kotlin.jvm.functions.Function0<?> onComplete = owningService.onComplete;
	                // With no onComplete set, the click does nothing.
	                if (onComplete != null) {
	                    onComplete.invoke();
	                    return;
	                }
	                return;
	        }
	    }
}
