/*
 * Loads the run given by the "runid" extra and wraps each of its times in a TimeItem, decoding the
 * stored after-image when there is one. The items are shown through RunTimeAdapter. timeItems
 * holds the display order, and itemTimes maps each item back to its database Time so a delete can
 * reach the stored row. Deleting through the context menu removes the time at selectedIndex from
 * the database and the list. When the last time goes, the run itself is deleted.
 */
package com.bralator.photofinish.activity

import adapters.RunTimeAdapter
import android.graphics.Point
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import com.bralator.photofinish.MainActivity
import com.bralator.photofinish.R
import util.Logger
import app.util.DelayUtils
import java.util.HashMap
import java.util.LinkedList
import app.data.RunWithTimes
import model.TimeItem
import app.data.Time
import androidx.appcompat.app.AppCompatActivity as AppBaseActivity

class ViewSingleRunActivity : AppBaseActivity() {

    lateinit var run: RunWithTimes

    lateinit var timeAdapter: RunTimeAdapter

    val timeItems = LinkedList<TimeItem>()
    /**
     * Maps each displayed item back to its database Time so it can be deleted.
     */
    val itemTimes = HashMap<TimeItem, Time>()

    /**
     * Read by the delete action; this class never assigns it.
     */
    var selectedIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_single_run)

        if (intent.hasExtra("runid")) {
            val runId: Long = intent.extras?.getLong("runid")!!

            // This needs getRun to return at least one result, otherwise it throws.
            run = MainActivity.appDatabase.runDao().getRun(runId)[0]

            val toolbar = findViewById<Toolbar>(R.id.my_toolbar)
            toolbar.title = run.run.name + " " + run.run.additionalInfo

            val display = windowManager.defaultDisplay
            val size = Point()
            display.getSize(size)
            val screenWidth = size.x

            Logger.debug("debugtmp", "" + screenWidth)

            for (time in run.times) {

                // time.value must be non-null here, otherwise it throws.
                val items = TimeItem(time.value!!, "", false, false, false, "", "", false)
                if (time.imageAfter != null) {
                    // The stored string is a Base64 picture; it gives null when it is not one.
                    items.bitmap = DelayUtils.decodeBitmap(time.imageAfter)
                }

                timeItems.add(items)
                itemTimes[items] = time
            }
            val listView = findViewById<ListView>(R.id.listViewTimes)
            registerForContextMenu(listView)
            timeAdapter = RunTimeAdapter(this, timeItems, this)
            listView.adapter = timeAdapter
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu, v: View, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)

        // The title comes from a string resource, and onContextItemSelected matches against that
        // same text.
        menu.add(0, v.id, 0, getText(R.string.delete))
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        if (item.title == getText(R.string.delete)) {

            // The Time is looked up through the map before the item is removed from the list. The
            // order is: database delete, list removal, then adapter refresh.
            val removedTime = timeItems[selectedIndex]
            MainActivity.appDatabase.timeDao().delete(itemTimes[removedTime]!!)
            timeItems.removeAt(selectedIndex)
            timeAdapter.notifyDataSetChanged()

            // Once no times remain, the run row is deleted as well.
            if (timeItems.isEmpty()){
                MainActivity.appDatabase.runDao().delete(run.run)
            }
            return true
        }
        return false
    }
}
