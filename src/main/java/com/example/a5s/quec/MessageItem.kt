/*
 * Holds one message record and builds display strings by falling back through its optional text
 * fields when earlier ones are blank.
 */
package com.example.a5s.quec

data class MessageItem(
    val id: String,
    val category: MessageCategory,
    val secondaryLabel: Int? = null,
    val title: String = "",
    val content: String = "",
    val deviceName: String = "",
    val sceneName: String = "",
    val productName: String = "",
    val target: String = "",
    val targetValue: String = "",
    val isRead: Boolean = false,
    val createdAtMillis: Long? = null,
    val readAtMillis: Long? = null
) {
    /**
     * Order is title, scene, device, product, then the category's enum name; for example, a blank
     * title and scene with device "Lamp" gives "Lamp".
     */
    val displayTitle: String
        get() = title.ifBlank {
            sceneName.ifBlank {
                deviceName.ifBlank { productName.ifBlank { category.name } }
            }
        }

    /**
     * Falls back from content to targetValue, then target, then displayTitle.
     */
    val displayContent: String
        get() = content.ifBlank { targetValue.ifBlank { target.ifBlank { displayTitle } } }

    /**
     * Unlike displayTitle, this checks device before scene and gives "" when all three are blank.
     */
    val primaryMeta: String
        get() = listOf(deviceName, sceneName, productName).firstOrNull { it.isNotBlank() }.orEmpty()
}
