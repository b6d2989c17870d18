/*
 * Resolves a message category from its numeric label or from an older message-type number.
 */
package com.example.a5s.quec

/**
 * First-level message category, identified by its label.
 */
enum class MessageCategory(val firstLabel: Int) {
    System(1),
    Smart(2),
    Device(3);

    companion object {
        fun fromLabel(value: Int?): MessageCategory? =
            values().firstOrNull { it.firstLabel == value }

        /**
         * Legacy types 1 to 3 all give Device, so these numbers do not match firstLabel.
         */
        fun fromLegacyMsgType(value: Int?): MessageCategory? = when (value) {
            1, 2, 3 -> Device
            4 -> System
            else -> null
        }
    }
}
