/*
 * Serves both buttons of an athlete row. Each click creates a new DeleteAthleteAction or
 * EditAthleteAction for the row's holder. It passes that action, with the activity and the
 * matching button, to CameraActivity.runOnceForView instead of running it directly.
 */
package app.ui.athletes;

import android.view.View;

import camera.CameraActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ViewHolderClickListener implements View.OnClickListener {
    // 0 opens the delete confirmation, any other value the edit dialog
    public final int index;
    public final AthletesAdapter adapter;
    public final AthletesAdapter.AthleteViewHolder viewHolder;

    @Override
    public final void onClick(View view) {
        AthletesAdapter adapter = this.adapter;
        AthletesAdapter.AthleteViewHolder viewHolder = this.viewHolder;
        switch (this.index) {
            case 0:
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(viewHolder, "$viewHolder");
                DeleteAthleteAction deleteAthleteListener = new DeleteAthleteAction(adapter, viewHolder);
                // The button passed is the one this action belongs to: delete here, edit below.
                CameraActivity.runOnceForView(adapter.activity, viewHolder.deleteButton, deleteAthleteListener);
                return;
            default:
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                Intrinsics.checkNotNullParameter(viewHolder, "$viewHolder");
                EditAthleteAction editAthleteListener = new EditAthleteAction(adapter, viewHolder);
                CameraActivity.runOnceForView(adapter.activity, viewHolder.editButton, editAthleteListener);
                return;
        }
    }

    /**
     * Index comes last here, although it is the first field; the adapter passes 0 for delete and 1
     * for edit.
     */
    public ViewHolderClickListener(AthletesAdapter adapter, AthletesAdapter.AthleteViewHolder viewHolder, int index) {
        this.index = index;
        this.adapter = adapter;
        this.viewHolder = viewHolder;
    }
}
