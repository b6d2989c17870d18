/*
 * Orders range presets from shortest to longest by comparing their rangeMillis values.
 */
package com.example.a5s.quec

import com.example.a5s.quec.QuecDeviceStatisticsRepository.RangePreset

private class RangePresetOrder : Comparator<RangePreset> {
  override fun compare(left: RangePreset, right: RangePreset): Int =
      compareValues(left.rangeMillis, right.rangeMillis)
}
