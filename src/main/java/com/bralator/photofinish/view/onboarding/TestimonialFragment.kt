/*
 * Static advertising page that only inflates the testimonial layout. It keeps no state and sets no
 * listeners.
 */
package com.bralator.photofinish.view.onboarding

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.bralator.photofinish.R

class TestimonialFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_advertising_testimonial, container, false)
    }
}
