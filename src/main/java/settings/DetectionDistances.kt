package settings

/** How far the athletes run from the camera: the farther, the smaller they are in the frame. */
enum class DetectionDistances { STANDARD, MEDIUM, FAR }
