/*
 * Names, inside this module only, each screen that a device panel can navigate to.
 */
package com.example.a5s.ui.xml

internal enum class DevicePanelDestination {
    Dashboard,
    BatteryDetail,
    Properties,
    PvDcDetail,
    AcInputDetail,
    DcOutputDetail,
    AcOutputDetail,
    Fd300LfpDetail,
    Settings,
    ChargeDischargeLimits,
    StartStopVoltageControl,
    LaboratorySettings,
    Share,
    DeviceInfo,
    V3000Statistics
}
