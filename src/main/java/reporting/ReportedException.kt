package reporting

/** A non-fatal error worth a crash report; [code] tells the place that reported it. */
class ReportedException(message: String, val code: Int) : Exception("$message (code $code)")
