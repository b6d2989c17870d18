/*
 * Card type whose stableKey identifies cards when their order is saved and restored.
 */
package com.example.a5s.ui.xml

sealed interface AutomationCardItem {
    val stableKey: String
}
