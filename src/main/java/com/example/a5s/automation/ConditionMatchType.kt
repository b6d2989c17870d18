/*
 * Chooses whether any single condition or all conditions must match.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class ConditionMatchType : Serializable {
    ANY,
    ALL
}
