package com.example.a5s.ui.main

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R

/**
 * Visual model of "PV/DC detail" page.
 *  
 * 针对 PV/DC 详情页的 UI 模型。
 */
data class PvDcDetailUiState(
    val kind: EnergyDetailKind,
    val headline: String,
    val powerText: String,
    val directionLabel: String,
    val directionColor: Color,
    val primaryMetrics: List<PvDcMetricUiState>,
    /** Only for PV/DC input. */
    val ports: List<PvDcPortUiState>,
    val powerHistoryW: List<Int>,
    val summaryMetrics: List<PvDcMetricUiState>,
)


/**
 * One PV/DC port row: [subtitle] plus its metrics.
 *
 * PV/DC 端口行展示。
 */
data class PvDcPortUiState(val subtitle: String, val metrics: List<PvDcMetricUiState>)


data class PvDcMetricUiState(val label: String, val valueText: String)
@Composable
fun LazyItemScope.pvDcDetailScreenItem(
    state: PvDcDetailUiState,
    pvCurveContent: (@Composable () -> Unit)? = null,
) {
    PvDcMonitorSurface(state = state, pvCurveContent = pvCurveContent)
}


@Composable
private fun PvDcMonitorSurface(state: PvDcDetailUiState, pvCurveContent: (@Composable () -> Unit)? = null) {
    // Resolved once here and handed to every child as the placeholder text, so all sections show
    // the same dash.
    val dash = stringResource(R.string.common_double_dash)
    val totalPowerSinceOn = stringResource(R.string.pv_detail_total_power_since_power_on)
    val totalPower = stringResource(R.string.pv_detail_total_power)
    val pvGeneration = stringResource(R.string.device_statistics_metric_pv_generation)
    val co2Savings = stringResource(R.string.pv_detail_co2_savings)
    val earning = stringResource(R.string.pv_detail_earning)
    val kwhUnit = stringResource(R.string.pv_detail_kwh_unit)
    // Keyed on the resolved strings as well as state, so a locale or configuration change rebuilds
    // the rows instead of keeping the old labels.
    val summaryRows = remember(
        state,
        dash,
        totalPowerSinceOn,
        totalPower,
        pvGeneration,
        co2Savings,
        earning,
        kwhUnit,
    ) {
        buildSummaryRows(
            state = state,
            dash = dash,
            totalPowerSinceOn = totalPowerSinceOn,
            totalPower = totalPower,
            pvGeneration = pvGeneration,
            co2Savings = co2Savings,
            earning = earning,
            kwhUnit = kwhUnit,
        )
    }
    // PvDcInput gets no labeled grid, so with no port metrics that page shows only the header, the
    // chart and the summary.
    val labeledMetrics = remember(state) {
        when (state.kind) {
            EnergyDetailKind.AcInput,
            EnergyDetailKind.AcOutput,
            EnergyDetailKind.DcOutput -> buildAdaptiveLabeledMetrics(state)
            EnergyDetailKind.PvDcInput -> emptyList()
        }
    }
    // Ports count only on the PV/DC input page and only when some port has metrics; a port list
    // whose rows are all empty falls through to the labeled grid or the plain spacer.
    val hasPortMetrics = remember(state) {
        state.kind == EnergyDetailKind.PvDcInput && state.ports.any { it.metrics.isNotEmpty() }
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(getPvSurface(), shape = RoundedCornerShape(18.dp))
            .padding(horizontal = 18.dp, vertical = 18.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        PvHeader(state = state, dash = dash)

        // The port section and the labeled grid never show together; ports win, and each is framed
        // by a divider above and below.
        if (hasPortMetrics) {
            Spacer(modifier = Modifier.height(14.dp))
            HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            Spacer(modifier = Modifier.height(12.dp))
            PvPortsSection(ports = state.ports, dash = dash)
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            Spacer(modifier = Modifier.height(18.dp))
        } else if (labeledMetrics.isNotEmpty()) {
            Spacer(modifier = Modifier.height(14.dp))
            HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            Spacer(modifier = Modifier.height(12.dp))
            LabeledMetricsGrid(metrics = labeledMetrics, dash = dash)
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            Spacer(modifier = Modifier.height(18.dp))
        } else {
            // With nothing between header and chart, one 18dp gap keeps the chart at the same
            // distance as after the closing divider.
            Spacer(modifier = Modifier.height(18.dp))
        }

        // 仅 PV/DC 输入页（PvDcInput）使用外部传入的曲线内容；其它情况绘制内置功率图。
        if (pvCurveContent != null && state.kind == EnergyDetailKind.PvDcInput) {
            pvCurveContent()
        } else {
            PvPowerChart(state = state)
        }
        // The summary and its leading divider are skipped together, so an empty summary leaves no
        // trailing divider.
        if (summaryRows.isNotEmpty()) {
            Spacer(modifier = Modifier.height(18.dp))
            HorizontalDivider(thickness = 1.dp, color = getPvDivider())
            Spacer(modifier = Modifier.height(18.dp))
            PvSummarySection(metrics = summaryRows)
        }
    }
}


/**
 * Follows LocalIsDarkTheme rather than the system setting, so the card switches with the app
 * theme.
 */
@Composable
private fun getPvSurface(): Color = when (LocalIsDarkTheme.current) {
    true -> Color(0xFF131313)
    false -> Color.White
}
