/*
 * Holds three integer version parts; for example, parse turns "1.4.2" into 1, 4 and 2.
 */
package app.version

/** A version "major.minor.patch". */
class SemanticVersion(@JvmField val major: Int, @JvmField val minor: Int, @JvmField val patch: Int) {
    companion object {
        @JvmStatic
        fun parse(version: String): SemanticVersion {
            val parts = version.split(".")
            // "1.4" fails here, and a non-numeric part makes toInt throw.
            require(parts.size == 3) { "Not a version: $version" }
            return SemanticVersion(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        }
    }
}
