package com.example.a5s.ui.xml

import com.example.a5s.ui.main.ListPrimaryFigure

/** One cached list primary figure, valid while the params timestamp and object identity match. */
internal data class ListPrimaryFigureCacheEntry(
    val stamp: Long,
    val paramsIdentityHash: Int,
    val figure: ListPrimaryFigure,
)
