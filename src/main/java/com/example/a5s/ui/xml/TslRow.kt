/*
 * Row models for the TSL list: section headers and items with subtitles.
 */
package com.example.a5s.ui.xml

sealed class TslRow {
    data class Header(val title: String) : TslRow()
    data class Item(val title: String, val subtitle: String) : TslRow()
}
