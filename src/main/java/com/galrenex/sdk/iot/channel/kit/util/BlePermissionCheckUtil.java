/*
 * Checks whether a device is ready for Bluetooth provisioning. It needs the GPS location provider
 * turned on, fine location granted and a Bluetooth adapter present and enabled. On Android 12 and
 * above it also needs the three Bluetooth runtime permissions. hasPermission requires all four
 * checks, and each check can also be called alone.
 */
package com.galrenex.sdk.iot.channel.kit.util;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class BlePermissionCheckUtil {
    //Android12及以上配网权限
    private static final String[] permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? new String[]{
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION} : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    private static final String[] locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * This array is read only when the SDK level is Android 12 or above.
     */
    private static final String[] blueToothPermission = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
        Manifest.permission.BLUETOOTH_CONNECT};
    
    public static boolean hasPermission(@NonNull Context context) {
        // All four checks run before the result is combined, so each system service is queried
        // even when an earlier check has already failed.
        boolean hasLocation = hasLocation(context);
        boolean checkLocationPermission = isLocationPermissionGranted(context);
        boolean checkedOpenBle = checkedOpenBle();
        boolean hasBlueToothPermissionGranted = hasBlueToothPermissionGranted(context);
        return hasLocation && checkLocationPermission && checkedOpenBle && hasBlueToothPermissionGranted;
    }

    public static boolean hasLocation(@NonNull Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts, so a device with just network location enabled returns
        // false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isLocationPermissionGranted(@NonNull Context context) {
        // This checks the single fine-location entry only; coarse location alone is not enough.
        return ContextCompat.checkSelfPermission(context, locationPermission[0]) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkedOpenBle() {
        // getDefaultAdapter returns null on hardware without Bluetooth, which yields false here
        // instead of an exception.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //是否开启蓝牙
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public static boolean hasBlueToothPermissionGranted(@NonNull Context context) {
        // Below Android 12 this returns true without checking anything, since the three Bluetooth
        // permissions are only requested from that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            for (int i = 0; i < blueToothPermission.length; i++) {
                if (ContextCompat.checkSelfPermission(context, blueToothPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }

            }
            return true;
        }
        return true;
    }
}
