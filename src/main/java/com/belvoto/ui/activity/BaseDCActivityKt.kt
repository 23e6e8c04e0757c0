/*
 * Integer constants for a circular button's in-progress, success and error states.
 */
@file:JvmName("BaseDCActivityKt")

package com.belvoto.ui.activity

const val CIRCLE_BTN_IN_PROGRESS = 50
const val CIRCLE_BTN_SUCCESS = 100
const val CIRCLE_BTN_ERROR = -1
