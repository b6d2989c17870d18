/*
 * Says whether the scene editor is creating a new scene or editing an existing one.
 */
package com.example.a5s.ui.xml

enum class SceneEditorMode {
    CREATE,
    EDIT
}
