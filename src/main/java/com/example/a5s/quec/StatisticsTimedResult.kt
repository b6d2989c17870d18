package com.example.a5s.quec

internal data class StatisticsTimedResult<T>(
    val value: T
)
