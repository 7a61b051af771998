/*
 * Activity navigator, registered under "activity", that first asks the InstallManager whether a
 * destination's action needs installing. If it does, it returns the result of performInstall and
 * launches nothing. Otherwise it unwraps NavigatorExtras, forwards the inner extras to the
 * superclass launch and returns null. Destinations are ActivityDestination objects, whose action
 * is read from styled attributes when they are inflated.
 */
package app.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;

import androidx.fragment.app.s;
import androidx.navigation.o;
import androidx.navigation.r_2;

import m5.FirebaseHolder;

@r_2.b_2("activity")
public final class DynamicActivityNavigator extends androidx.navigation.a_2 {
    public final InstallManager resolver;


    @Override
    public final androidx.navigation.j_2 b(a_3 destination, Bundle args, o navOptions, r_2.a_2 navigatorExtras) {
        // Extras of any other type leave this null and are forwarded unchanged.
        NavigatorExtras extras = navigatorExtras instanceof NavigatorExtras ? (NavigatorExtras) navigatorExtras : null;

        if (destination instanceof DynamicActivityNavigator.ActivityDestination) {
            String action = ((ActivityDestination) destination).action;
            // A destination with no action skips the install check and launches directly.
            if (action != null && this.resolver.needsInstall(action)) {
                return this.resolver.performInstall(destination, args, extras, action);
            }
        }

        r_2.a_2 forwardedExtras = navigatorExtras;
        if (extras != null) {
            // The wrapper is replaced by its inner extras field, so the wrapper itself never
            // reaches the superclass.
            forwardedExtras = extras.extras;
        }

        super.b(destination, args, navOptions, forwardedExtras);
        return null;
    }

    @Override
    public final androidx.navigation.j_2 a() {
        // Both destination factories bind a new ActivityDestination to this navigator.
        return (androidx.navigation.j_2) (new ActivityDestination(this));
    }

    @Override
    public final a_3 f_5() {
        return (a_3) (new ActivityDestination(this));
    }

    public DynamicActivityNavigator(s context, InstallManager installManager) {
        super((Context) context);
        this.resolver = installManager;
        String packageName = context.getPackageName();
    }

    public static final class ActivityDestination extends a_3 {
        public String action;

        @Override
        public final void p(Context context, AttributeSet attributeSet) {
            super.p(context, attributeSet);
            // The action comes from attribute index 0, and the array is recycled once it has been
            // read.
            TypedArray typedArray = context.obtainStyledAttributes(attributeSet, FirebaseHolder.activityAttrs, 0, 0);
            this.action = typedArray.getString(0);
            typedArray.recycle();
        }

        public ActivityDestination(r_2<? extends a_3> activityNavigator) {
            super(activityNavigator);
        }
    }
}
