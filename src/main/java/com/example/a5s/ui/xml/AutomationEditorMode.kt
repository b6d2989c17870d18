/*
 * Three modes the automation editor can run in: create, edit or duplicate.
 */
package com.example.a5s.ui.xml

enum class AutomationEditorMode {
    CREATE,
    EDIT,
    DUPLICATE,
}
