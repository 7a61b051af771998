package app.settings

/** The one configuration being edited and run. */
object SessionConfigurationHolder {
    @JvmField
    var settings = AthleteSettings()
}
