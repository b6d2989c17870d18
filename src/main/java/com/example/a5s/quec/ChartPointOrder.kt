/*
 * Orders chart points by ascending timestamp, so equal timestamps compare as zero.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.ChartPoint

private class ChartPointOrder : Comparator<ChartPoint> {
  override fun compare(left: ChartPoint, right: ChartPoint): Int =
      compareValues(left.timestamp, right.timestamp)
}
