/*
 * Names which of two sources supplies device action properties.
 */
package com.example.a5s.ui.xml

enum class DeviceActionPropertySource {
    AUTOMATION_PUBLISHED_ACTIONS,
    SCENE_PRODUCT_TSL
}
