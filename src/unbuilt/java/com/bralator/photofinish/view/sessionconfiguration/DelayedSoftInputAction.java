package com.bralator.photofinish.view.sessionconfiguration;

import android.view.inputmethod.InputMethodManager;

/**
 * Toggles rather than shows, so if the soft keyboard is already visible this call hides it.
 */
public final class DelayedSoftInputAction extends fa.i_2 implements ea.a_2 {
    public final InputMethodManager inputMethodManager;

    public DelayedSoftInputAction(InputMethodManager inputMethodManager) {
        super(0);
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final Object e() {
        this.inputMethodManager.toggleSoftInput(2, 0);
        return t9.n_2.a;
    }
}
