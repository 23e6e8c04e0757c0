/*
 * Exception that carries a string-to-string map of validation messages to the caller.
 */
package com.belvoto.evol.diggecard

class ClientValidationException(val map: Map<String, String>) : Exception() {

}
