package com.bralator.photofinish.service

/**
 * One split of a run: its time in milliseconds since the start, and the camera frames taken just
 * before and after the crossing (Base64 JPEG), with their distance to it in milliseconds and
 * their shutter speeds in nanoseconds.
 */
data class SplitData(
    val time: Long,
    val deltaBefore: Long? = null,
    val deltaAfter: Long? = null,
    val shutterSpeedBefore: Long = 0,
    val imageBefore: String? = null,
    val imageAfter: String? = null,
    val shutterSpeedAfter: Long = 0
)
