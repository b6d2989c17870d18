/*
 * Orders slot/Long/Long? triples ascending by the non-null second element alone; the slot and
 * third element are ignored.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot

private class HistorySeriesOrder : Comparator<Triple<MetricSlot?, Long, Long?>> {
  override fun compare(
      left: Triple<MetricSlot?, Long, Long?>,
      right: Triple<MetricSlot?, Long, Long?>
  ): Int = compareValues(left.second, right.second)
}
