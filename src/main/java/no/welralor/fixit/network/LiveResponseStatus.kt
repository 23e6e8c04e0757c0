/*
 * Two outcomes a LiveResponse can report: loaded data or error.
 */
package no.welralor.fixit.network

enum class LiveResponseStatus { SUCCESS, ERROR }
