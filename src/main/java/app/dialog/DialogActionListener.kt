/*
 * Handles clicks from several different dialogs in one listener, choosing the behaviour by the
 * integer action code. The types of target and argument depend on that code, and each branch casts
 * them, so a listener built with a mismatched pair throws ClassCastException only when the button
 * is clicked. The branches request permissions, save a debug run with its times, delete a session,
 * split or athlete, or save a named configuration. No state is kept between clicks, and the
 * clicked button index is ignored.
 */
package app.dialog

import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.EditText
import com.google.android.material.button.MaterialButtonToggleGroup
import app.core3.AthleteRepository
import app.core3.PermissionService
import app.core3.SessionConfigStore
import app.core3.SessionRepository
import app.data.Run
import app.data.Session
import app.data.Time
import util.Logger
import app.ui.athletes.AthletesAdapter
import app.ui.session.SplitListAdapter
import app.ui.session.SplitRefreshAction
import app.ui.session.SessionAdapter
import app.util.DelayUtils
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.DebugActivity
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationActivity
import com.bralator.photofinish.view.sessionconfiguration.ConfigurationTab
import java.text.DateFormat
import java.util.Date

/**
 * Every value passed for action other than 0 to 5 falls through to the configuration-tab
 * permission branch.
 */
class DialogActionListener(
    val action: Int,
    val target: Any,
    val argument: Any
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (action) {
            0 -> {
                val mainActivity = target as MainActivity
                val permissionService = argument as PermissionService
                permissionService.requestPermissions(
                    ReturnUnitLambda.INSTANCE,
                    NoPermissionDialogLambda(mainActivity, permissionService)
                )
            }

            1 -> {
                val dialogView = target as View
                val sessionActivity = argument as DebugActivity
                // Both fields must exist in the inflated dialog view; otherwise findViewById
                // yields null and the cast fails.
                val nameInput = dialogView.findViewById<View>(R.id.editTextName) as EditText
                val additionalInfoInput =
                    dialogView.findViewById<View>(R.id.editTextAdditionalInfo) as EditText

                //Write data to database
                val sessionDao = MainActivity.appDatabase.sessionDao()
                // The date and time are formatted in the short style of the device locale and are
                // used only in the default session name.
                val currentDateTime =
                    DateFormat.getDateTimeInstance(
                        DateFormat.SHORT,
                        DateFormat.SHORT
                    ).format(
                        Date()
                    )
                val currentTime = Date().time

                // A session is created only on the first save, so later runs saved from the same
                // activity reuse sessionId and attach to that session.
                if (sessionActivity.session == null) {
                    sessionActivity.session = Session(
                        0,
                        "Session at $currentDateTime",
                        currentTime,
                        null
                    )
                    // The returned row id is kept in sessionId, which the Run inserted below
                    // references.
                    sessionActivity.sessionId = sessionDao.insertSession(sessionActivity.session!!)
                }
                val runDao = MainActivity.appDatabase.runDao()
                val newRunId = runDao.insertRun(
                    Run(
                        0,
                        sessionActivity.sessionId,
                        nameInput.text.toString(),
                        additionalInfoInput.text.toString()
                    )
                )
                // Each time is stored relative to the first recorded timestamp
                for (i in 0 until sessionActivity.sessionFragment!!.times.size) {
                    // Index 0 is the reference point and gets no row of its own. For example,
                    // timestamps 1000, 1450 and 2100 store 450 and 1100. With zero or one recorded
                    // time, no Time rows are written.
                    if (i != 0) {
                        MainActivity.appDatabase.timeDao().insertTime(
                            Time(
                                0,
                                newRunId,
                                sessionActivity.sessionFragment!!.times[i].timestamp - sessionActivity.sessionFragment!!.times[0].timestamp,
                                null
                            )
                        )
                    }
                }


                //Debug:
                val sessions = sessionDao.getSessionsWithRuns()
                // Reads and logs every session with all its runs after each save.
                for (session in sessions) {
                    Log.d("Datenbank", "Session ${session.session.name}")
                    for (run in session.runs) {
                        Log.d("Datenbank", "Run ${run.name}")
                        Log.d("Datenbank", "Info ${run.additionalInfo}")
                    }
                }
            }

            2 -> {
                val sessionsAdapter = target as SessionAdapter
                val sessionsViewHolder = argument as SessionAdapter.ItemHolder
                // The view holder must still be bound; otherwise adapterPosition is -1 and get
                // throws.
                SessionRepository.deleteSession(
                    sessionsAdapter.activity,
                    sessionsAdapter.sessions.get(
                        sessionsViewHolder.adapterPosition)
                )
            }

            3 -> {
                val splitListAdapter = target as SplitListAdapter
                val splitViewHolder = argument as SplitListAdapter.SplitViewHolder
                val position = splitViewHolder.adapterPosition
                val activity = splitListAdapter.activity
                val sessionId = splitListAdapter.sessionId

                // Remove the split from the selected run and persist the changed runs
                val sessionData = SessionRepository.sessions.first { it.id == sessionId }
                // toMutableList copies only the list, so runs[runIndex] is the same Run object
                // held in the repository and the assignment below changes it before setSessionRuns
                // persists it.
                val runs = sessionData.runs.toMutableList()
                val runIndex = splitListAdapter.runIndex
                val splits = runs[runIndex].splits.toMutableList()
                // The adapter position is used as the index into the run's splits and then into
                // the adapter's own list, so the two lists must stay in the same order.
                splits.removeAt(position)
                runs[runIndex].splits = splits
                SessionRepository.setSessionRuns(activity, runs, sessionId)
                Logger.log("HistoryPersistenceServiceTyp", "Deleted split: $position")
                splitListAdapter.splits.removeAt(position)
                splitListAdapter.notifyItemRemoved(position)
                // The refresh is scheduled 750 ms after notifyItemRemoved has been issued.
                DelayUtils.runDelayed(750L, SplitRefreshAction(splitListAdapter))
            }
            4 -> {
                val athletesAdapter = target as AthletesAdapter
                val athleteViewHolder = argument as AthletesAdapter.AthleteViewHolder
                val position = athleteViewHolder.adapterPosition

                //Delete athlete
                val currentAthletes = athletesAdapter.athletes
                // currentAthletes is the adapter's own list, not a copy, so the emptiness check
                // below sees whatever state deleteAthlete leaves it in.
                val currentAthlete = currentAthletes.get(position)
                AthleteRepository.deleteAthlete(currentAthlete, athletesAdapter.activity)
                // onNoAthletes runs only if that list is empty once the delete returns.
                if(currentAthletes.isEmpty()) athletesAdapter.onNoAthletes.invoke()
            }

            5 -> {
                val configurationActivity = target as ConfigurationActivity
                val nameText = argument as String
                // The configuration is applied before it is stored under the given name, and the
                // activity records that name as current only after the store call returns.
                configurationActivity.applyConfiguration()
                SessionConfigStore.updateSessionConfig(configurationActivity, nameText)
                configurationActivity.currentConfigurationName = nameText
            }

            else -> {
                val configurationTab = target as ConfigurationTab
                val startTypeButtonGroup = argument as MaterialButtonToggleGroup
                // A new PermissionService is built on each click, tied to the tab's host activity
                // and to the tab itself.
                PermissionService(
                    configurationTab.requireHostActivity(),
                    configurationTab
                ).requestPermissions(
                    ConfigurationTab.PermissionGrantedCallback,
                    ConfigurationTab.PermissionDeniedCallback(startTypeButtonGroup)
                )
            }
        }
    }
}
