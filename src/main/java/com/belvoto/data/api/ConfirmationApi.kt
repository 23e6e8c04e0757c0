package com.belvoto.data.api

/**
 * Digge Core REST API for confirmation codes.
 */
interface ConfirmationApi
