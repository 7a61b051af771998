/*
 * Gives each configuration fragment a screen name, which is its class name unless a subclass
 * overrides it.
 */
package com.bralator.photofinish.view.sessionconfiguration

import com.bralator.photofinish.view.common.BossFragment

/** A part of the configuration screen. */
abstract class SessionConfigurationFragment : BossFragment() {
    /**
     * ConfigurationTab overrides this to add its mode.
     */
    open fun getFragmentName(): String = javaClass.simpleName

    override fun getScreenName(): String = getFragmentName()
}
