/*
 * Holds a component's file name, path, type and target version.
 */
package com.galrenex.app.blesdk.v2.entry

data class QuecBleFileInfo(
    val componentName: String,
    val fileName: String,
    var path: String,
    var componentType: Int,
    var targetVersion: String
)
