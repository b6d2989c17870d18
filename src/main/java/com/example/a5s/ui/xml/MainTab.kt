package com.example.a5s.ui.xml

enum class MainTab {
    DEVICES,
    STATISTICS,
    AUTOMATION,
    PROFILE,
    ;

    /**
     * Index follows declaration order, so reordering constants changes tab indices.
     */
    val index: Int
        get() = ordinal

    // Gunakan getOrNull biar aman kalau kebetulan indeksnya nembus batas array
    fun previous(): MainTab? = values().getOrNull(index - 1)
    fun next(): MainTab? = values().getOrNull(index + 1)
}
