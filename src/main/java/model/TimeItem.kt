package model

import android.graphics.Bitmap

/** A time of the old history's run screen (milliseconds), with its photo once decoded. */
class TimeItem(
    val time: Long,
    val label: String,
    val isBest: Boolean,
    val isDeleted: Boolean,
    val isSplit: Boolean,
    val athleteName: String,
    val info: String,
    val isSelected: Boolean
) {
    var bitmap: Bitmap? = null
}
