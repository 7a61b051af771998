/*
 * Shows the session configuration pages in a three-page ViewPager2 linked to a TabLayout, with a
 * custom view on each tab built from a SessionMode entry. Selecting a tab finds the SessionMode
 * whose tabPosition matches the tab. It sets the matching page fragment as the activity's current
 * tab and passes the mode to the activity's mode handler. Tab switching follows the access level:
 * it is applied once when the view is created and again on each access level change reported
 * through ListenerService.
 */
package com.bralator.photofinish.view.sessionconfiguration

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.bralator.photofinish.R
import com.bralator.photofinish.model.SessionMode
import app.listeners.TabsHintTouchListener
import app.core3.AccessManager
import app.core3.ListenerService

class TabsFragment(
    @JvmField val configurationActivity: ConfigurationActivity
) : SessionConfigurationFragment() {
    lateinit var pagerAdapter: PagerAdapter
    lateinit var tabLayout: TabLayout
    /**
     * The fixed page count that getItemCount returns; createFragment handles positions 0 to 2.
     */
    val pageCount = 3
    lateinit var viewPager: ViewPager2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.tabs, container, false)
        pagerAdapter = PagerAdapter(requireActivity())
        viewPager = view.findViewById(R.id.pager)
        viewPager.adapter = pagerAdapter
        tabLayout = view.findViewById(R.id.tab_layout)
        // The mediator calls this once per page position. The tag stores that position, and the
        // text, hint and icon come from SessionMode.values() by declaration order, so position 1
        // uses the second declared mode.
        TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.text = SessionMode.values()[position].modeName
            tab.tag = position
            val tabView = LayoutInflater.from(context).inflate(R.layout.tab, null)
            val hintText = tabView.findViewById<TextView>(R.id.hint)
            val text = tabView.findViewById<TextView>(R.id.tabText)
            val icon = tabView.findViewById<ImageView>(R.id.tabIcon)
            tab.setCustomView(tabView)
            hintText.text = requireContext().getString(SessionMode.values()[tab.tag as Int].tabHintResId)
            icon.setImageResource(SessionMode.values()[tab.tag as Int].tabDrawableRes)
            text.setText(SessionMode.values()[tab.tag as Int].modeName)
        }.attach()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                Log.d("TabsFragment" + "typ", "onTabSelected")
                // This uses tabPosition rather than declaration order; first throws
                // NoSuchElementException if no mode has a matching tabPosition.
                val sessionMode =
                    SessionMode.values().first { it.tabPosition == tab.position }
                val configurationTab = when (sessionMode) {
                    SessionMode.ADAPTIVE_TRAINING -> configurationActivity.mainTab()
                    SessionMode.ADVANCED -> configurationActivity.advancedModeTab
                    SessionMode.CUSTOM_TRAINING -> configurationActivity.customTrainingTab
                }
                // The current tab is set before the mode handler is notified of the new mode.
                configurationActivity.currentTab = configurationTab
                configurationActivity.modeHandler.onModeSelected(sessionMode)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // The listener handles later access level changes; the check below applies the current
        // level immediately, because the listener alone would not set the starting state.
        ListenerService.addListener(
            AccessManager.accessLevel,
            this
        ) { accessLevel: AccessManager.AccessLevel ->
            if (accessLevel == AccessManager.AccessLevel.FREE) disableTabSwitching() else enableTabSwitching()
        }
        if (AccessManager.isFreeAccess()) {
            disableTabSwitching()
        } else {
            enableTabSwitching()
        }
        return view
    }

    override fun getFragmentName(): String {
        return "TabsFragment"
    }

    /**
     * Turns swipe paging back on, makes the tabs at index 1 and 2 fully opaque, and removes the
     * touch listeners from every tab view after the first.
     */
    fun enableTabSwitching() {
        viewPager.isUserInputEnabled = true
        tabLayout.getTabAt(1)?.customView?.alpha = 1f
        tabLayout.getTabAt(2)?.customView?.alpha = 1f
        // The cast assumes the TabLayout's first child is the LinearLayout holding the tab views.
        // Starting at index 1 leaves the first tab's touch handling unchanged.
        val tabLayoutView = tabLayout.getChildAt(0) as LinearLayout
        var index = 1
        val count = tabLayoutView.childCount
        while (index < count) {
            tabLayoutView.getChildAt(index).setOnTouchListener(null)
            index++
        }
    }

    /**
     * Puts a TabsHintTouchListener on each tab view from index 1 onward; it does not change
     * swiping or alpha.
     */
    fun disableTabSwitching() {
        val tabLayoutView = tabLayout.getChildAt(0) as LinearLayout
        var index = 1
        val count = tabLayoutView.childCount
        while (index < count) {
            tabLayoutView.getChildAt(index).setOnTouchListener(
                TabsHintTouchListener(this)
            )
            index++
        }
    }

    inner class PagerAdapter    // stateful
        (s: FragmentActivity) : FragmentStateAdapter(
        s.supportFragmentManager,
        s.lifecycle
    ) {
        override fun getItemCount(): Int {
            return pageCount
        }

        // Positions 1 and 2 map to the activity's advanced and custom training tabs; any other
        // position, including 0, gets mainTab().
        override fun createFragment(position: Int): Fragment {
            return if (position == 1) {
                configurationActivity.advancedModeTab
            } else if (position == 2) {
                configurationActivity.customTrainingTab
            } else {
                configurationActivity.mainTab()
            }
        }
    }

    companion object {
        const val defaultPosition = 0
    }
}
