/*
 * Host screen for the out-of-the-blocks mode: it starts a session only when at least one device is
 * present, records the start time, and hands the session id, sync time, device id and device names
 * to OutOfTheBlocksActivity before finishing.
 */
package com.bralator.photofinish.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import w8.HostSessionActivity

class HostOutOfTheBlocksActivity : HostSessionActivity() {
    /**
     * Reported as 'B', the same mode character written into the launch extras.
     */
    override val mode: Char
        get() = 'B'

    override fun onStartSession(view: View) {
        if (devices.isEmpty()) {
            return
        }
        syncTime = currentTime
        Log.d("Progress", "onStartSession Out Of The Blocks")
        super.onStartSession(view)
    }

    override fun launchActivity() {
        val deviceNames = ArrayList<String>()
        for (device in devices) {
            deviceNames.add(device.name)
        }
        val intent = Intent(this, OutOfTheBlocksActivity::class.java)
        val bundle = Bundle()
        bundle.putString("sessionID", session().id())
        bundle.putLong("syncTime", syncTime)
        bundle.putLong("ping", 0)
        bundle.putBoolean("isRelay", false)
        bundle.putChar("mode", 'B')
        bundle.putString("deviceID", deviceID)
        bundle.putSerializable("deviceNames", deviceNames)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }
}
