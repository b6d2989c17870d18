/*
 * Operators for comparing values, from equality through ordering to containment and range checks.
 */
package com.example.a5s.automation

import java.io.Serializable

enum class ComparisonOperator : Serializable {
    EQ,
    NEQ,
    GT,
    GTE,
    LT,
    LTE,
    CONTAINS,
    BETWEEN
}
