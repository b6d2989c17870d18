/*
 * Private extension on DeviceListViewModel that saves a list to DeviceListCache with persist set
 * to true.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.Device

private fun DeviceListViewModel.saveRefreshedCache(
    regionKey: String,
    useMock: Boolean,
    list: List<Device>,
    status: String
) = DeviceListCache.save(regionKey, useMock, list, status, true)
