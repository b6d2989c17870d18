/*
 * Orders power samples oldest first by timestamp; samples with equal timestamps compare as equal.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.PowerSample

private class PowerSampleOrder : Comparator<PowerSample> {
  override fun compare(left: PowerSample, right: PowerSample): Int =
      compareValues(left.timestamp, right.timestamp)
}
