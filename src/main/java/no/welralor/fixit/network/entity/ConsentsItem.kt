package no.welralor.fixit.network.entity

/**
 * Every field has a default, so Kotlin also emits a no-argument constructor; ResponseValue starts
 * false.
 */
data class ConsentsItem(
    val ConsentCategory: String = "",
    val ConsentType: Int = 0,
    val ConsentDescriptionFull: String = "",
    val ResponseValue: Boolean = false,
    val ResponseTime: String = "",
    val ResponsePlatform: Int = 0,
    val ConsentDescription: String = ""
)
