/*
 * Serializable value holding a scene's id, name and optional icon URL.
 */
package com.example.a5s.automation

import java.io.Serializable

data class SceneAction(
    val sceneId: String = "",
    val sceneName: String = "",
    val iconUrl: String? = null
) : Serializable
