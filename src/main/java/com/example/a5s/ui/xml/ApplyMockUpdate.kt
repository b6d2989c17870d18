/*
 * Private extension on DeviceListViewModel that passes a status update straight to its
 * applyUpdate.
 */
package com.example.a5s.ui.xml

import com.example.a5s.iot.model.DeviceStatusUpdate

private fun DeviceListViewModel.applyMockUpdate(update: DeviceStatusUpdate) = applyUpdate(update)
