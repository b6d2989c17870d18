/*
 * Serializable tag listing the five kinds of value a property holds.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class PropertyValueType : Serializable {
    BOOL, INT, FLOAT, ENUM, STRING
}
