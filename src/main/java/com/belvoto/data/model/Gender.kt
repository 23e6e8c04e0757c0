/*
 * Enumerates the two gender values, MALE and FEMALE.
 */
package com.belvoto.data.model

enum class Gender {
    MALE,
    FEMALE
}
