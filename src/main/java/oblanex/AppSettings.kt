package oblanex

/** The general settings the app reads. */
object AppSettings {
    @JvmField
    var useFrontCamera = false
}
