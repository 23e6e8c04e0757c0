package com.belvoto.exceptions

import java.io.IOException

/**
 * Thrown when the file behind a media Uri cannot be found.
 */
class MediaFileException(message: String) : IOException(message)
