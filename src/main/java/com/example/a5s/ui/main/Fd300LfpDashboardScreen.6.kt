package com.example.a5s.ui.main

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import java.util.Locale

@Composable
private fun Fd300MetricLabel(label: String) {
    Text(
        text = label,
        color = DashboardColors.textSecondary,
        style =
            MaterialTheme.typography.titleMedium.copy(
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
    )
}

@Composable
private fun Fd300PowerText(
    value: String,
    color: Color = DashboardColors.textPrimary,
    modifier: Modifier = Modifier
) {
    val trimmed = value.trim()
    // The number ends at the last digit or decimal point; everything after it is the unit.
    val splitIndex = trimmed.indexOfLast { it.isDigit() || it == '.' } + 1
    // When splitIndex is 0, the whole trimmed string is used as the number.
    val numericPart = trimmed.take(splitIndex).ifBlank { trimmed }
    // Locale.ROOT keeps the uppercasing the same whatever the device language is. For example,
    // "12.5kwh" splits into "12.5" and "KWH".
    val unitPart = trimmed.drop(splitIndex).uppercase(Locale.ROOT)

    val annotated =
        buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = color,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            ) {
                append(numericPart)
            }
            // A value with no unit gets no trailing space or empty small span.
            if (unitPart.isNotBlank()) {
                append(" ")
                withStyle(
                    SpanStyle(
                        color = color,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Normal,
                    )
                ) {
                    append(unitPart)
                }
            }
        }

    Text(
        text = annotated,
        modifier = modifier,
    )
}
