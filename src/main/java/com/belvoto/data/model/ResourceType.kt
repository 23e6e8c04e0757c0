/*
 * Media kinds; MediaResource.url handles VIDEO apart from all other values.
 */
package com.belvoto.data.model

enum class ResourceType {
    NONE,
    IMAGE,
    VIDEO
}
