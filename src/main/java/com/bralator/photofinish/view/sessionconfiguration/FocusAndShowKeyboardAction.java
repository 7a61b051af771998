/*
 * Focuses an autocomplete field, then uses the activity's scheduleDelayed to run a
 * DelayedSoftInputAction 100 ms later, which forces the keyboard to show.
 */
package com.bralator.photofinish.view.sessionconfiguration;

import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;

public final class FocusAndShowKeyboardAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final ConfigurationActivity activity;
    public final AutoCompleteTextView view;
    public final InputMethodManager inputMethodManager;

    public FocusAndShowKeyboardAction(AutoCompleteTextView autoCompleteTextView, ConfigurationActivity configurationActivity, InputMethodManager inputMethodManager) {
        super(0);
        this.view = autoCompleteTextView;
        this.activity = configurationActivity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public final Object invoke() {
        this.view.requestFocus();
        // The keyboard call is not made here but handed to scheduleDelayed with a 100 ms delay, so
        // it comes after requestFocus has returned. A new action object is built on every invoke.
        DelayedSoftInputAction delayedSoftInputAction = new DelayedSoftInputAction(this.inputMethodManager);
        this.activity.scheduleDelayed(100L, delayedSoftInputAction);
        return kotlin.Unit.INSTANCE;
    }
}
