/*
 * Shows three onboarding pages in a pager with dots and turns them every four seconds on the main
 * thread. The continue button's listener and the turning loop share the clicked flag. Once that
 * flag is true the loop stops, and the loop also stops when the view is detached or destroyed.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.core3.ClickDispatcher
import com.bralator.photofinish.R
import com.bralator.photofinish.view.common.BossFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import kotlin.jvm.internal.Ref

/** The first onboarding screen: three pages about the app, turning by themselves until the button is pressed. */
class AdvertisingFragment : BossFragment() {
    private val handler = Handler(Looper.getMainLooper())

    override fun getScreenName(): String = "AdvertisingFragment"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_advertising, container, false)
        val pager = view.findViewById<ViewPager2>(R.id.advertisingPager)
        pager.adapter = object : FragmentStateAdapter(this) {
            // Must stay equal to the 3 used for the wrap in the loop below.
            override fun getItemCount() = 3

            override fun createFragment(position: Int): Fragment = when (position) {
                0 -> ImageDetectionFragment()
                1 -> MultipleDevicesFragment()
                else -> TestimonialFragment()
            }
        }
        // The tab setup does nothing, so the tabs only show the current page as dots.
        TabLayoutMediator(view.findViewById<TabLayout>(R.id.advertisingDots), pager) { _, _ -> }.attach()
        val clicked = Ref.BooleanRef()
        view.findViewById<View>(R.id.buttonContinue).setOnClickListener(ClickDispatcher(6, clicked, this))
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (clicked.element || view.parent == null) return
                // Wraps from the last page back to the first: 0, 1, 2, 0.
                pager.currentItem = (pager.currentItem + 1) % 3
                handler.postDelayed(this, PAGE_MILLIS)
            }
        }, PAGE_MILLIS)
        return view
    }

    override fun onDestroyView() {
        // Drops the pending turn so it can't run against a destroyed view.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    companion object {
        private const val PAGE_MILLIS = 4000L
    }
}
