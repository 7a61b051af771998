package app.data

/** A pause length in minutes and seconds. */
class MinutesSeconds(@JvmField var minutes: Int, @JvmField var seconds: Int) {
    fun toMillis(): Long = (minutes * 60L + seconds) * 1000L
}
