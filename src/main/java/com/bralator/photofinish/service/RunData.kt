package com.bralator.photofinish.service

/** One timed run of a session: who ran, when, in which session mode, and its split times. */
data class RunData(
    val athleteId: String?,
    val epochTime: Long,
    var splits: MutableList<SplitData>,
    val mode: String?,
    val info: String?,
    val name: String?
)
