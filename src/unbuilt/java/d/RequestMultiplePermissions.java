/*
 * A permission-request contract that maps an array of permission names to a map from each name to
 * whether it is granted. a builds the request intent carrying the names. b returns an immediate
 * answer when one is available without a request. c turns the returned intent into the map.
 */
package d;

import android.content.Intent;

import androidx.activity.ComponentActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RequestMultiplePermissions extends a_2<String[], Map<String, Boolean>> {
    @Override
    public final Intent a(Object input) {
        String[] permissions = (String[]) input;
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS").putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public final a_2.a_3 b(ComponentActivity componentActivity, Object input) {
        boolean granted;
        String[] permissions = (String[]) input;
        // A null or empty array is answered at once with an empty map.
        if (permissions == null || permissions.length == 0) {
            return new a_2.a_3(Collections.emptyMap());
        }
        q.b_2 grantStates = new q.b_2();
        int length = permissions.length;
        boolean allGranted = true;
        int index = 0;
        while (true) {
            if (index < length) {
                String permission = permissions[index];
                // A check result of 0 counts as granted. Every name is checked, even after one is
                // found denied, so grantStates ends up covering the whole array.
                if (b0.a_2.checkSelfPermission(componentActivity, permission) == 0) {
                    granted = true;
                } else {
                    granted = false;
                }
                grantStates.put(permission, Boolean.valueOf(granted));
                if (!granted) {
                    allGranted = false;
                }
                index++;
            } else {
                break;
            }
        }
        // only answer synchronously when every permission is already granted
        if (allGranted) {
            return new a_2.a_3(grantStates);
        }
        return null;
    }

    @Override
    public final Object c(Intent intent, int resultCode) {
        // A result code other than -1 (Activity.RESULT_OK), or a missing intent, yields an empty
        // map. So does a missing names or results extra.
        if (resultCode != -1 || intent == null) {
            return Collections.emptyMap();
        }
        String[] stringArrayExtra = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
        int[] intArrayExtra = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
        if (intArrayExtra == null || stringArrayExtra == null) {
            return Collections.emptyMap();
        }
        HashMap hashMap = new HashMap();
        int length = stringArrayExtra.length;
        // Names and grant results are paired by position, and a result of 0 maps to true. For
        // example, names {A, B} with results {0, -1} give {A=true, B=false}. A repeated name keeps
        // its last result.
        for (int index = 0; index < length; index++) {
            hashMap.put(stringArrayExtra[index], Boolean.valueOf(intArrayExtra[index] == 0));
        }
        return hashMap;
    }
}
