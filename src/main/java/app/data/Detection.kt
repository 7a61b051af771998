package app.data

/** A crossing found in a run: its split time in milliseconds and the frames around it. */
class Detection(
    @JvmField val id: Int,
    @JvmField val splitMillis: Long,
    @JvmField val imageBefore: String?,
    @JvmField val imageAfter: String?
) {
    @JvmField
    var selected = false
}
