package com.example.a5s.ui.main

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.a5s.R

@Composable
private fun PvHeader(
    state: PvDcDetailUiState,
    placeholderText: String
) {
    // SpaceBetween pins the badge and title to the start and the total power to the end of the
    // full width.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            EnergyHeaderBadge(kind = state.kind)
            Text(
                text = state.headerTitle,
                color = getPvText(),
                style = MaterialTheme.typography.titleMedium.copy(
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 0.6.sp
                )
            )
        }

        // The blank fallback is applied here and placeholderText is also passed in, so an empty
        // total shows the placeholder rather than collapsing the header's right side.
        AnimatedMetricText(
            text = state.totalPowerText.ifBlank { placeholderText },
            fontSize = 24.sp,
            lineHeight = 14.sp,
            weight = FontWeight.Bold,
            color = getPvText(),
            placeholderText = placeholderText
        )
    }
}

@Composable
private fun EnergyHeaderBadge(kind: EnergyDetailKind) {
    // The when is exhaustive with no else branch, so adding an EnergyDetailKind value fails
    // compilation until it is given an icon here.
    val icon = when (kind) {
        EnergyDetailKind.AcInput -> R.drawable.icon_energy_ac_input
        EnergyDetailKind.AcOutput -> R.drawable.icon_energy_ac_output
        EnergyDetailKind.DcOutput -> R.drawable.icon_energy_dc_output
        EnergyDetailKind.PvDcInput -> R.drawable.icon_energy_solar
    }

    HeaderIconBadge(iconRes = icon)
}

@Composable
private fun HeaderIconBadge(@DrawableRes iconRes: Int) {
    // The 30dp box around a 24dp image keeps a fixed badge footprint, so the title's 12dp spacing
    // stays the same whichever icon is shown.
    Box(
        modifier = Modifier.size(30.dp),
        contentAlignment = Alignment.Center
    ) {
        Image(
            painter = painterResource(iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }
}
