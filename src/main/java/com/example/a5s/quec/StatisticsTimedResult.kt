package com.example.a5s.quec

private data class StatisticsTimedResult<T>(
    val value: T
)
