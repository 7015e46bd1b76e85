/*
 * Holds string tags that name offline request and acknowledgement messages, and builds File paths
 * under the app's external files directory. It uses an "offline" folder for offline data files and
 * an "upgrade" folder, and each folder is created on first access.
 */
package com.evtator.gatecontrollerlib.whitelist;

import android.content.Context;

import java.io.File;

public class OfflineUtils {
    /**
     * Each tag's value is identical to its constant name.
     */
    public static final  String offline_deviceinfo_req = "offline_deviceinfo_req";
    public static final  String offline_deviceinfo_ack = "offline_deviceinfo_ack";
    public static final  String offline_device_lastupdate_filename_req = "offline_device_lastupdate_filename_req";
    public static final  String offline_device_lastupdate_filename_ack = "offline_device_lastupdate_filename_ack";
    public static final  String release_offline_whitelist_req = "release_offline_whitelist_req";
    public static final  String release_offline_whitelist_ack = "release_offline_whitelist_ack";
    public static final  String offline_serivce_closed_ack = "offline_serivce_closed_ack";
    public static final  String offline_hostap_port_info_ack = "offline_hostap_port_info_ack";

    public static File getOfflineFileDir(Context context) {
        File offlineDir = new File(context.getExternalFilesDir(null),
                "offline");
        // mkdir creates only the last folder and its result is not checked, so a failure still
        // returns the path of a folder that does not exist.
        if (!offlineDir.exists()) {
            offlineDir.mkdir();
        }
        return offlineDir;
    }

    public static File getUpgradeFileDir(Context context) {
        File offlineDir = new File(context.getExternalFilesDir(null),
                "upgrade");
        if (!offlineDir.exists()) {
            offlineDir.mkdir();
        }
        return offlineDir;
    }

    public static File getOfflineFile(Context context, String filename) {
        return new File(getOfflineFileDir(context), filename);
    }
}
