package com.belvoto.ui.adapter

/**
 * Row view type ids, which must stay distinct from each other.
 */
const val TYPE_HEADER = 0
const val TYPE_ITEM = 1
