/*
 * Single dialog click listener whose action code, fixed at construction, decides how the stored
 * target is cast and what a button press does. The possible actions are: open an external
 * document, delete a stored run or a whole session, clear the debug entries, close an activity, or
 * request access. The target is held as Object and cast inside each branch, so the code and the
 * target's type must match, or the click fails with ClassCastException. The button index is never
 * read, and the dialog itself is only null-checked in code 0.
 */
package camera;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import app.core3.AccessManager;
import app.core3.SessionRepository;
import app.ble.BleSyncActivity;
import androidx.navigation.fragment.NavHostFragment;
import com.bralator.photofinish.service.SessionData;
import com.bralator.photofinish.view.common.DebugActivity;
import com.bralator.photofinish.view.connection.JoinSessionActivity;
import com.bralator.photofinish.view.history.SingleRunFragment;
import com.bralator.photofinish.view.history.SingleSessionFragment;
import com.bralator.photofinish.view.main.TimerFragment;
import com.bralator.photofinish.view.ongoingsession.CameraDetectionActivity;
import com.bralator.photofinish.view.sessionconfiguration.TabsFragment;

import kotlin.jvm.internal.Intrinsics;

import util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.NoSuchElementException;


public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 5 expects a TimerFragment, 3 a SingleRunFragment, 4 a SingleSessionFragment, 1 a
     * BleSyncActivity, 0 a DebugActivity, 2 a JoinSessionActivity and 6 a CameraDetectionActivity;
     * any other value treats the target as a TabsFragment.
     */
    public final int action;
    public final Object target;

    public DialogClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 5:
                TimerFragment timerFragment = (TimerFragment) this.target;
                Intrinsics.checkNotNullParameter(timerFragment, "this$0");
                // Builds an ACTION_VIEW intent for a fixed document address and has the fragment
                // start it; startActivity throws ActivityNotFoundException if no app can handle
                // it.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://timing.example/accuracy-report.pdf"));
                intent.setFlags(268435456);
                timerFragment.startActivity(intent);
                return;
            case 3:
                SingleRunFragment singleRunFragment = (SingleRunFragment) this.target;
                Intrinsics.checkNotNullParameter(singleRunFragment, "this$0");
                LinkedList<SessionData> sessions = SessionRepository.sessions;
                Context context = singleRunFragment.requireContext();
                String sessionId = singleRunFragment.sessionId;
                if (sessionId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessionId");
                    throw null;
                }
                int runIndex = singleRunFragment.runIndex;
                // Linear search of the shared session list by id. The first match is used; if none
                // matches, the loop ends and the NoSuchElementException below is thrown.
                for (SessionData sessionData : SessionRepository.sessions) {
                    if (Intrinsics.areEqual(sessionData.getId(), sessionId)) {
                        // The runs are copied into a new list, the entry is removed from the copy,
                        // and the result is saved with setSessionRuns. Example: runs [r0, r1, r2]
                        // with runIndex 1 become [r0, r2]. An index outside the list makes remove
                        // throw IndexOutOfBoundsException before anything is saved.
                        ArrayList runs = new ArrayList((Collection) sessionData.getRuns());
                        runs.remove(runIndex);
                        SessionRepository.setSessionRuns(context, runs, sessionId);
                        Logger.log("HistoryPersistenceServiceTyp", "Deleted run: " + runIndex);
                        // Only after the save does the fragment leave the navigation back stack,
                        // closing the screen of the deleted run.
                        NavHostFragment.findNavController(singleRunFragment).popBackStack();
                        return;
                    }
                }
                throw new NoSuchElementException("Collection contains no element matching the predicate.");
            case 4:
                SingleSessionFragment singleSessionFragment = (SingleSessionFragment) this.target;
                Intrinsics.checkNotNullParameter(singleSessionFragment, "this$0");
                LinkedList<SessionData> knownSessions = SessionRepository.sessions;
                Context sessionContext = singleSessionFragment.requireContext();
                SessionData session = singleSessionFragment.session;
                if (session == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("session");
                    throw null;
                }
                // The whole session is deleted, and then the hosting activity is finished rather
                // than navigating back inside it.
                SessionRepository.deleteSession(sessionContext, session);
                singleSessionFragment.requireActivity().finish();
                return;
            case 1:
                BleSyncActivity bleSyncActivity = (BleSyncActivity) this.target;
                Intrinsics.checkNotNullParameter(bleSyncActivity, "this$0");
                bleSyncActivity.finish();
                return;
            case 0:
                DebugActivity debugActivity = (DebugActivity) this.target;
                Intrinsics.checkNotNullParameter(debugActivity, "this$0");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialogInterface");
                // If preferences are returned, they are cleared with a synchronous commit. Then
                // the in-memory entries, their times and the count are reset, and the adapter is
                // notified so the list redraws empty. With null preferences, nothing changes.
                SharedPreferences preferences = debugActivity.getPreferences(0);
                if (preferences != null) {
                    preferences.edit().clear().commit();
                    debugActivity.entries.clear();
                    debugActivity.entryTimes.clear();
                    debugActivity.entryCount = 0;
                    debugActivity.getEntriesAdapter().notifyDataSetChanged();
                    return;
                }
                return;
            case 2:
                JoinSessionActivity joinSessionActivity = (JoinSessionActivity) this.target;
                Intrinsics.checkNotNullParameter(joinSessionActivity, "this$0");
                // Hides the loading view (View.GONE) before finishing the activity.
                joinSessionActivity.getLoadingView().setVisibility(8);
                joinSessionActivity.finish();
                return;
            case 6:
                CameraDetectionActivity detectionActivity = (CameraDetectionActivity) this.target;
                Intrinsics.checkNotNullParameter(detectionActivity, "this$0");
                detectionActivity.finish();
                return;
            default:
                TabsFragment tabsFragment = (TabsFragment) this.target;
                Intrinsics.checkNotNullParameter(tabsFragment, "this$0");
                AccessManager.INSTANCE.requestAccess(tabsFragment.configurationActivity, null);
                return;
        }
    }
}
