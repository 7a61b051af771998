package app.core3;

import android.content.DialogInterface;

import com.bralator.photofinish.view.ongoingsession.SessionActivity;

import app.data.AudioCalibrationThread;
import app.data.SessionOverlay;
import camera.CameraActivity;
import util.CancellableTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * type selects the action on dismiss. 0 unregisters a camera activity's result listener. 1 marks
 * the alert dismissed and clears the validating alert. Any other value cancels the session's
 * pending tasks and hands the start-sound overlay to the calibration thread.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {

	    public final int type;

	    public final Object owner;

	    public final Object listener;

	    public DialogDismissListener(int type, Object owner, Object listener) {
	        this.type = type;
	        this.owner = owner;
	        this.listener = listener;
	    }

	    @Override
	    public final void onDismiss(DialogInterface dialogInterface) {
	        switch (this.type) {
	            case 0:
	                CameraActivity cameraActivity = (CameraActivity) this.owner;
	                ea.l_2 resultListener = (ea.l_2) this.listener;
	                fa.h_2.f(cameraActivity, "$activity");
	                fa.h_2.f(resultListener, "$listener");
	                ListenerService listenerService = AccessManager.service;
	                listenerService.getClass();
	                ArrayList listeners = listenerService.listeners;
	                OwnerListenerMatcher matcher = new OwnerListenerMatcher(cameraActivity, resultListener);
	                // Drops every registered entry that the matcher built from this activity and
	                // listener accepts.
	                listeners.removeIf(new PredicateDispatcher(4, matcher));
	                return;
	            case 1:
	                fa.u_2 alertDismissed = (fa.u_2) this.owner;
	                fa.x validatingAlert = (fa.x) this.listener;
	                fa.h_2.f(alertDismissed, "$alertDismissed");
	                fa.h_2.f(validatingAlert, "$validatingAlert");
	                alertDismissed.a = true;
	                validatingAlert.a = null;
	                return;
	            default:
	                SessionActivity sessionActivity = (SessionActivity) this.owner;
	                SessionOverlay startSoundTask = (SessionOverlay) this.listener;
	                fa.h_2.f(sessionActivity, "this$0");
	                fa.h_2.f(startSoundTask, "$startSoundTask");
	                LinkedList tasks = sessionActivity.pendingTasks;
	                Iterator iterator = tasks.iterator();
	                // Tasks are flagged cancelled, not only removed from the list, because other
	                // holders may still reference them.
	                while (iterator.hasNext()) {
	                    ((CancellableTask) iterator.next()).cancelled = true;
	                }
	                tasks.clear();
	                AudioCalibrationThread calibrationThread = sessionActivity.readAudioCalibrationThread;
	                // If the thread was never set, this path ends in an exception and the overlay
	                // is not added.
	                if (calibrationThread == null) {
	                    fa.h_2.l("readAudioCalibrationThread");
	                    throw null;
	                }
	                calibrationThread.overlayList.add(startSoundTask);
	                return;
	        }
	    }
}
