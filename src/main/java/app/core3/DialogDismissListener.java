/*
 * Serves three dialogs with one dismiss listener, choosing behaviour by type. Type 0 removes this
 * activity's listener from AccessManager's shared listener list. Type 1 marks a shared flag as
 * dismissed and clears the held alert reference. Any other type cancels the session activity's
 * pending tasks and hands a start-sound overlay to the audio calibration thread. owner and
 * listener are untyped and are cast according to type, so the constructor arguments must match the
 * chosen type.
 */
package app.core3;

import android.content.DialogInterface;

import com.bralator.photofinish.view.ongoingsession.SessionActivity;

import app.data.SessionOverlay;
import camera.CameraActivity;
import util.CancellableTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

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
	                kotlin.jvm.functions.Function1 resultListener = (kotlin.jvm.functions.Function1) this.listener;
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraActivity, "$activity");
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(resultListener, "$listener");
	                List listeners = AccessManager.accessLevel.listeners;
	                OwnerListenerMatcher matcher = new OwnerListenerMatcher(cameraActivity, resultListener);
	                // removeIf edits the shared list in place, dropping each entry matched by the
	                // predicate built from this activity and listener.
	                listeners.removeIf(new PredicateDispatcher(4, matcher));
	                return;
	            case 1:
	                kotlin.jvm.internal.Ref.BooleanRef alertDismissed = (kotlin.jvm.internal.Ref.BooleanRef) this.owner;
	                kotlin.jvm.internal.Ref.ObjectRef validatingAlert = (kotlin.jvm.internal.Ref.ObjectRef) this.listener;
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(alertDismissed, "$alertDismissed");
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(validatingAlert, "$validatingAlert");
	                // Writing through the Ref objects makes the change visible to the code that
	                // shares them.
	                alertDismissed.element = true;
	                validatingAlert.element = null;
	                return;
	            default:
	                SessionActivity sessionActivity = (SessionActivity) this.owner;
	                SessionOverlay startSoundTask = (SessionOverlay) this.listener;
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(sessionActivity, "this$0");
	                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startSoundTask, "$startSoundTask");
	                LinkedList tasks = sessionActivity.pendingTasks;
	                Iterator iterator = tasks.iterator();
	                // Each pending task is flagged cancelled before the list is cleared.
	                while (iterator.hasNext()) {
	                    ((CancellableTask) iterator.next()).cancelled = true;
	                }
	                tasks.clear();
	                AudioDelayLoopThread calibrationThread = sessionActivity.readAudioCalibrationThread;
	                if (calibrationThread == null) {
	                    // An unset calibration thread raises Kotlin's uninitialized-property
	                    // exception here.
	                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readAudioCalibrationThread");
	                    throw null;
	                }
	                // The thread measures the overlay on its next buffer read unless the overlay's
	                // cancel flag is set by then.
	                calibrationThread.overlayList.add(startSoundTask);
	                return;
	        }
	    }
}
