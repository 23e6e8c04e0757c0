package com.belvoto.data.model

/**
 * One entry of the prefix spinner, for example code "+47" and name "Norge".
 */
data class PhonePrefix(val code: String, val name: String)
