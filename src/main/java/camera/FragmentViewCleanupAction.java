/*
 * Zero-argument Kotlin function that, when invoked, puts FALSE for its view into the pendingViews
 * map of the stored BossFragment and returns Unit.
 */
package camera;

import android.view.View;

import com.bralator.photofinish.view.common.BossFragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class FragmentViewCleanupAction extends Lambda implements Function0 {
    public final BossFragment fragment;
    public final View view;

    @Override
    public final Object invoke() {
        try {
            // Any exception from put is swallowed, so invoke still returns Unit and the caller
            // never sees the failure.
            fragment.pendingViews.put(view, Boolean.FALSE);
        } catch (Exception e) {
            // Failures are ignored.
        }
        return Unit.INSTANCE;
    }

    public FragmentViewCleanupAction(BossFragment fragment, View view) {
        super(0);
        this.fragment = fragment;
        this.view = view;
    }
}
