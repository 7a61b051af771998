/*
 * A zero-argument action that forces the soft keyboard to show through the held InputMethodManager
 * and then returns Unit. FocusAndShowKeyboardAction builds one and schedules it.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.view.inputmethod.InputMethodManager;

public final class DelayedSoftInputAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final InputMethodManager inputMethodManager;

    public DelayedSoftInputAction(InputMethodManager inputMethodManager) {
        super(0);
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final Object invoke() {
        this.inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        return kotlin.Unit.INSTANCE;
    }
}
