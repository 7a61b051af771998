package com.bralator.photofinish.view.sessionconfiguration;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Restores the tap prompt: hides the progress view, shows the tap button, then sets readyForTap
 * last. It throws if buttonTabHere was never initialised.
 */
public final class ShowTabHereFallbackAction extends Lambda implements Function0 {
    public final CalibrationFragment fragment;
    
    public ShowTabHereFallbackAction(CalibrationFragment fragment) {
        super(0);
        this.fragment = fragment;
    }
    
    @Override
    public final Object invoke() {
          this.fragment.getProgressView().setVisibility(View.GONE);
          View buttonTabHere = this.fragment.buttonTabHere;
          if (buttonTabHere == null) {
            // This call always throws, so the null assignment after it never takes effect.
            Intrinsics.throwUninitializedPropertyAccessException("buttonTabHere");
            buttonTabHere = null;
         }
          buttonTabHere.setVisibility(View.VISIBLE);
          this.fragment.readyForTap = true;
          return Unit.INSTANCE;
    }
}
