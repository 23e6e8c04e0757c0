/*
 * Subclasses the AndroidX FileProvider, and its companion, adding no behaviour.
 */
package com.belvoto.utils

import androidx.core.content.FileProvider

open class FileContentProviderExt : FileProvider() {

    companion object : FileProvider()
}
