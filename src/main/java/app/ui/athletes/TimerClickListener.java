/*
 * Forwards a click on a timer button to BossFragment.handleClick, together with the fragment, the
 * clicked view and a callback built new for each click. Which callback is used is fixed when the
 * listener is constructed.
 */
package app.ui.athletes;

import android.view.View;

import com.bralator.photofinish.view.common.BossFragment;
import com.bralator.photofinish.view.main.TimerFragment;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class serves two timer buttons. Index 0 passes StartTimerCallback to the fragment's click
 * handler, and any other value passes AccuracyInfoCallback.
 */
public final class TimerClickListener implements View.OnClickListener {
    public final int index;
    public final TimerFragment fragment;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int which = this.index;
        TimerFragment timerFragment = this.fragment;
        switch (which) {
            case 0:
                // Throws if the fragment is null; the view check likewise fails on a null view.
                Intrinsics.checkNotNullParameter(timerFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                BossFragment.handleClick(timerFragment, view, new TimerFragment.StartTimerCallback(timerFragment));
                return;
            default:
                Intrinsics.checkNotNullParameter(timerFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(view, "it");
                BossFragment.handleClick(timerFragment, view, new TimerFragment.AccuracyInfoCallback(timerFragment));
                return;
        }
    }

    /**
     * The fragment comes first and the index second, the reverse of the field order.
     */
    public TimerClickListener(TimerFragment timerFragment, int which) {
        this.index = which;
        this.fragment = timerFragment;
    }
}
