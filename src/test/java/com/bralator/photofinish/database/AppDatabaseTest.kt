/*
 * Stores two sessions, their runs and two times through the DAOs of the database MainActivity sets
 * up. It then reads them back through the relation queries and checks order, grouping and nullable
 * columns.
 */
package com.bralator.photofinish.database

import app.data.Run
import app.data.Session
import app.data.Time
import com.bralator.photofinish.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    @Test
    fun sessionWithRunsAndTimesIsStoredAndReadBack() {
        // Building MainActivity is what makes MainActivity.appDatabase available here.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val db = MainActivity.appDatabase
        // The returned ids serve as the session and run keys of the rows inserted after them.
        val older = db.sessionDao().insertSession(Session(0, "older", 1000L, null))
        val newer = db.sessionDao().insertSession(Session(0, "newer", 2000L, "preview"))
        val run = db.runDao().insertRun(Run(0, newer, "100 m", "windy"))
        db.runDao().insertRun(Run(0, older, "60 m", null))
        db.timeDao().insertTime(Time(0, run, 9_012_345L, "image"))
        db.timeDao().insertTime(Time(0, run, null, null))

        val sessions = db.sessionDao().getSessionsWithRuns()
        // The session dated 2000 is listed before the one dated 1000.
        assertEquals(listOf("newer", "older"), sessions.map { it.session.name })
        assertEquals(listOf(Run(run, newer, "100 m", "windy")), sessions[0].runs)

        val runs = db.runDao().getRunsWithTimes(newer)
        assertEquals(1, runs.size)
        // A time with a null value and a null image is kept, and both times come back in insertion
        // order.
        assertEquals(listOf(9_012_345L, null), runs[0].times.map { it.value })
        assertEquals("image", runs[0].times[0].imageAfter)
        assertNull(runs[0].times[1].imageAfter)
    }
}
