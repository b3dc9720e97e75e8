package app.ui

import app.sticker.SourceClassifier

/** The analytics traffic class of an opened page. */
object TrafficSourceHelper {
    /** "Tenor" for a Tenor sticker, otherwise the portal's class (Ad, Push, Common), "none" without one. */
    fun getSource(portal: String?, isVirtual: Boolean): String =
        if (isVirtual) "Tenor" else SourceClassifier.classify(portal) ?: "none"
}
