package com.bralator.photofinish.service

/** One stored session of the history, saved as s-<id>.json. */
data class SessionData(
    val id: String,
    var epochTime: Long,
    var info: String,
    val runs: ArrayList<RunData>,
    var version: Int
)
