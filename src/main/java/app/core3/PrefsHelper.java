package app.core3;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsHelper {
    /*
    Write a long to the shared prefs
     */
    public static void saveLong(long value, Context context, String key) {
        // Skips silently when prefs are unavailable; commit writes synchronously.
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /*
    Read a boolean from the shared prefs, false if they are unavailable
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        // Returns false here, not defaultValue; defaultValue applies only when the key is missing.
        if (prefs == null) {
            return false;
        }
        return prefs.getBoolean(key, defaultValue);
    }
}
