/*
 * Keeps a single reusable composable lambda that draws the expand-chart icon inside a Box scope.
 */
package com.example.a5s.ui.xml

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.example.a5s.R
import com.example.a5s.ui.main.DashboardColors

@Suppress("KotlinClassName")
internal object ComposableSingletonsDeviceStatisticsActivityKt {
    /**
     * Icon is fixed at 18 dp, tinted with the dashboard's primary text color, and given a
     * localized content description; JvmField exposes it as a plain static field without a getter.
     */
    @JvmField
    val expandChartIcon: @Composable BoxScope.() -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_expand_18),
            contentDescription = stringResource(R.string.device_statistics_expand_chart),
            modifier = Modifier.size(18.dp),
            tint = DashboardColors.textPrimary,
        )
    }
}
