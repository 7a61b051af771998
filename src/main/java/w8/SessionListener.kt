/*
 * Handles each snapshot of a session document. A deleted flag closes the attached timer screen. On
 * a joining screen, the first snapshot with started true opens the timer screen with the session's
 * extras and closes the join screen. Errors, missing documents and snapshots after the launch are
 * ignored.
 */
package w8

import android.content.Intent
import com.bralator.photofinish.activity.FlyingActivity
import com.bralator.photofinish.activity.JoinSessionActivity
import com.bralator.photofinish.activity.OutOfTheBlocksActivity
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException

/**
 * The run's document as a device of the older version sees it: a joined device opens its timer
 * when the host starts ('F' flying, 'B' out of the blocks); a timer closes when the host ends
 * the run.
 */
class SessionListener private constructor(
    private val join: JoinSessionActivity?,
    private val timer: FlyingActivity?,
    private val listenerId: Int,
    private val sessionId: String,
    private val mode: Char
) : EventListener<DocumentSnapshot> {
    /**
     * Used for a joining screen; listenerId indexes that screen's registrations so the listener
     * can be removed at launch.
     */
    constructor(activity: JoinSessionActivity, listenerId: Int, sessionId: String, mode: Char) : this(activity, null, listenerId, sessionId, mode)
    /**
     * Used for a timer screen, which reacts only to deletion; the empty session id and 'F' are
     * never read there.
     */
    constructor(activity: FlyingActivity, listenerId: Int) : this(null, activity, listenerId, "", 'F')

    /**
     * Stops a second launch when another started snapshot arrives before the registration is
     * removed.
     */
    private var launched = false

    override fun onEvent(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null || snapshot == null || !snapshot.exists()) return
        if (snapshot.get("deleted") == true) {
            timer?.finish()
            return
        }
        val join = join ?: return
        if (snapshot.get("started") != true || launched) return
        launched = true
        // getOrNull skips removal when listenerId is outside the list.
        join.registrations.getOrNull(listenerId)?.remove()
        val screen = if (mode == 'B') OutOfTheBlocksActivity::class.java else FlyingActivity::class.java
        @Suppress("UNCHECKED_CAST")
        val names = ArrayList(snapshot.get("deviceNames") as List<String>? ?: emptyList())
        // syncTime and ping come from the joining screen; isRelay is always true on this path.
        join.startActivity(Intent(join, screen).putExtra("deviceID", join.deviceID).putExtra("sessionID", sessionId)
            .putExtra("syncTime", join.syncTime).putExtra("ping", join.ping).putExtra("isRelay", true).putExtra("mode", mode)
            .putExtra("deviceNames", names))
        join.finish()
    }
}
