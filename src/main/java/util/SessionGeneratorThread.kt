package util

import app.core3.SessionRepository
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.service.RunData
import com.bralator.photofinish.service.SplitData
import kotlin.random.Random

/**
 * Fills the history with generated sessions for trying the app out (FeatureFlags.generateSessions)
 * and reports on the UI thread whether any were made.
 */
class SessionGeneratorThread(private val activity: MainActivity, private val onFinished: (Boolean) -> Any?) : Thread() {
    override fun run() {
        repeat(3) { session ->
            val id = SessionRepository.generateSessionId()
            SessionRepository.setSessionInfo(activity, "Generated session ${session + 1}", id)
            val runs = (1..3).map { run ->
                var time = 0L
                val splits = (1..3).map { SplitData(time + 2000L + Random.nextLong(2000L)).also { time = it.time } }
                RunData(null, System.currentTimeMillis(), splits.toMutableList(), null, null, "Run $run")
            }
            SessionRepository.setSessionRuns(activity, runs, id)
        }
        activity.runOnUiThread { onFinished(true) }
    }
}
