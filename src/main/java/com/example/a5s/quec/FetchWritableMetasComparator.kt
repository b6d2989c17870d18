/*
 * Orders DevicePropertyMeta values by name, ascending, through compareValues.
 */
package com.example.a5s.quec

import com.example.a5s.automation.DevicePropertyMeta

internal class FetchWritableMetasComparator<T> : Comparator<DevicePropertyMeta> {
    override fun compare(a: DevicePropertyMeta, b: DevicePropertyMeta) = compareValues(a.name, b.name)
}
