package app.ui.athletes;

import android.view.View;

import com.bralator.photofinish.view.common.BossFragment;
import com.bralator.photofinish.view.main.TimerFragment;
import com.bralator.photofinish.view.main.TimerFragment$a;
import com.bralator.photofinish.view.main.TimerFragment$b;

import fa.h_2;

/**
 * One class serves two timer buttons. Index 0 passes TimerFragment$a to the fragment's click
 * handler, and any other value passes TimerFragment$b.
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
                int initMarker = TimerFragment.INIT_MARKER;
                h_2.f(timerFragment, "this$0");
                h_2.e(view, "it");
                BossFragment.handleClick(timerFragment, view, new TimerFragment$a(timerFragment));
                return;
            default:
                int initMarker2 = TimerFragment.INIT_MARKER;
                h_2.f(timerFragment, "this$0");
                h_2.e(view, "it");
                BossFragment.handleClick(timerFragment, view, new TimerFragment$b(timerFragment));
                return;
        }
    }

    /**
     * Any value other than 0 selects the second action, so only 0 and one other value are
     * meaningful.
     */
    public TimerClickListener(TimerFragment timerFragment, int which) {
        this.index = which;
        this.fragment = timerFragment;
    }
}
