package com.evtator.inforelease.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for the storage and location permissions, and for the location service to be turned on.
 */
public class PermissionUtils {

    /** The storage permissions, in the order checkStoragePermissions and requestStoragePermissions count them. */
    private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    private static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};

    private final Activity mActivity;

    public PermissionUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Whether the storage permission at index (0 writing, 1 reading) is granted.
     */
    public boolean checkStoragePermissions(int index) {
        return ContextCompat.checkSelfPermission(mActivity, STORAGE_PERMISSIONS[index])
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for the first count storage permissions (1 writing, 2 writing and reading); the answer
     * comes to the activity's onRequestPermissionsResult with requestCode.
     */
    public void requestStoragePermissions(int requestCode, int count) {
        String[] permissions = new String[count];
        System.arraycopy(STORAGE_PERMISSIONS, 0, permissions, 0, count);
        ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
    }

    /**
     * Asks for the location permissions that are not granted yet.
     */
    public void requestLocationPermissions(int requestCode) {
        for (String permission : LOCATION_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, LOCATION_PERMISSIONS, requestCode);
                return;
            }
        }
    }

    /**
     * Whether the location service (GPS or network) is on.
     */
    public boolean isOpenLocation() {
        LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * When the location service is off, tells why it is needed (message) and offers its settings.
     */
    public void checkToOpenLocationService(String message) {
        if (isOpenLocation()) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .show();
    }
}
