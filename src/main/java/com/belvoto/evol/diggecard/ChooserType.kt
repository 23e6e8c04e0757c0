/*
 * Selects which set of media labels ChooserHelper.getMediaChoosers returns.
 */
package com.belvoto.evol.diggecard

enum class ChooserType {
    VIDEO_AND_IMAGE,
    IMAGE
}
