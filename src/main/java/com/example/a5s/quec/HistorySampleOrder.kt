/*
 * Orders slot/Long/Double triples ascending by the Long second element; the first and third
 * elements never affect order.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.MetricSlot

private class HistorySampleOrder : Comparator<Triple<MetricSlot?, Long, Double?>> {
  override fun compare(
      left: Triple<MetricSlot?, Long, Double?>,
      right: Triple<MetricSlot?, Long, Double?>
  ): Int = compareValues(left.second, right.second)
}
