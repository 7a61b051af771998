package z8

import app.core3.ChestDetector
import app.data.AnalysisFrame
import w8.DetectionCallback

/**
 * The older timer's finish detection over ChestDetector: the scene when detection first starts,
 * before any runner, is the background, and a chest whose edge passes the middle between two
 * frames is a crossing. Without a background (detectionStart -1) nothing is detected.
 */
object FrameDetector {
    private var lastLeftPeaks: List<Double> = emptyList()
    private var lastRightPeaks: List<Double> = emptyList()
    private var lastTimestamp = 0L

    /** Detection starts over; the newest frame becomes the background when there is none yet. */
    fun startDetection(callback: DetectionCallback) {
        val newest = callback.frameBuffers.last
        if (callback.detectionStart == -1L) {
            callback.frameBuffer = AnalysisFrame(newest.width, newest.height, newest.pixels!!.copyOf()).also { it.timestamp = newest.timestamp }
            callback.detectionStart = newest.timestamp
        }
        callback.detectionActive = true
        lastLeftPeaks = emptyList()
        lastRightPeaks = emptyList()
    }

    /** The time a chest crossed the middle between the last frame and the newest, or null. */
    fun update(callback: DetectionCallback): Long? {
        val background = callback.frameBuffer?.takeIf { callback.detectionStart != -1L } ?: return null
        val frame = callback.frameBuffers.last
        ChestDetector.ChestAnalysis.detectChests(frame, background, true)
        val middle = frame.width / 2.0
        // Moving left, a left edge passes the middle; moving right, a right edge does.
        val passed = crossing(lastLeftPeaks, frame.leftPeaks, middle, -1, frame.width) ?: crossing(lastRightPeaks, frame.rightPeaks, middle, 1, frame.width)
        val time = passed?.let { lastTimestamp + ((frame.timestamp - lastTimestamp) * it).toLong() }
        lastLeftPeaks = frame.leftPeaks.toList()
        lastRightPeaks = frame.rightPeaks.toList()
        lastTimestamp = frame.timestamp
        return time
    }

    /**
     * The share of the frame interval at which an edge of [before] reached [middle] in [now],
     * moving in [direction]. Edges outside the frame (none found) and jumps of half the frame are
     * not the same edge.
     */
    private fun crossing(before: List<Double>, now: List<Double>, middle: Double, direction: Int, width: Int): Double? {
        for (edge in now.filter { it in 0.0..width.toDouble() }) {
            val previous = before.filter { it in 0.0..width.toDouble() }.minByOrNull { Math.abs(it - edge) } ?: continue
            if (Math.abs(previous - edge) >= 0.47 * width) continue
            val wasBefore = if (direction < 0) previous >= middle else previous < middle
            val isPast = if (direction < 0) edge < middle else edge >= middle
            if (wasBefore && isPast) return (previous - middle) / (previous - edge)
        }
        return null
    }
}
