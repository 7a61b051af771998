/*
 * Host screen for the flying mode: it refuses to start a session with no devices, stamps the start
 * time, and then opens FlyingActivity with the session details before closing itself.
 */
package com.bralator.photofinish.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import w8.HostSessionActivity

class HostFlyingActivity : HostSessionActivity() {
    override fun onStartSession(view: View) {
        if (devices.isEmpty()) {
            return
        }
        // Set before the base call, so the sync time later written into the launch extras is the
        // moment the host pressed start.
        syncTime = currentTime
        Log.d("Progress", "onStartSession Flying")
        super.onStartSession(view)
    }

    override fun launchActivity() {
        val deviceNames = ArrayList<String>()
        for (device in devices) {
            deviceNames.add(device.name)
        }
        val intent = Intent(this, FlyingActivity::class.java)
        val bundle = Bundle()
        bundle.putString("deviceID", deviceID)
        bundle.putString("sessionID", session().id())
        bundle.putLong("syncTime", syncTime)
        bundle.putLong("ping", 0)
        bundle.putBoolean("isRelay", false)
        bundle.putChar("mode", 'F')
        bundle.putSerializable("deviceNames", deviceNames)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }
}
