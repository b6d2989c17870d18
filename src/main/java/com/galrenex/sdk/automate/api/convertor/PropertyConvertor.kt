/*
 * Turns a JSON array into a typed list, or null.
 */
package com.galrenex.sdk.automate.api.convertor

import org.json.JSONArray

interface PropertyConvertor<T> {
    fun convert(objectJson: JSONArray): List<T>?
}
