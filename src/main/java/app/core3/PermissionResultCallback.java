/*
 * Activity result callback that forwards a permission result map to its PermissionService's
 * onPermissionsResult. Both values of mode take the same path, so mode does not change what
 * happens. The result is cast to Map, so a launcher must deliver maps to this callback; anything
 * else throws ClassCastException, and a null result fails the null check.
 */
package app.core3;

import androidx.activity.result.ActivityResultCallback;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class PermissionResultCallback implements ActivityResultCallback {
    public final int mode;
    public final PermissionService host;

    public PermissionResultCallback(PermissionService permissionService, int mode) {
        this.mode = mode;
        this.host = permissionService;
    }

    @Override
    public final void onActivityResult(Object result) {
        int mode = this.mode;
        PermissionService service = this.host;
        switch (mode) {
            case 0: {
                Map permissions = (Map) result;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intrinsics.checkNotNullExpressionValue(permissions, "permissions");
                service.onPermissionsResult(permissions);
                break;
            }
            default: {
                Map permissions = (Map) result;
                Intrinsics.checkNotNullParameter(service, "this$0");
                Intrinsics.checkNotNullExpressionValue(permissions, "permissions");
                service.onPermissionsResult(permissions);
                break;
            }
        }
    }
}
