package no.welralor.fixit.widget

/**
 * Display position for image promotion container
 */
enum class PromoBannerContainerPosition {
    /**
     * A half-oval hangs from the top edge, overflowing to the right.
     */
    TopRight,
    /**
     * A half-oval rises from the bottom edge, overflowing to the left.
     */
    BottomLeft
}
