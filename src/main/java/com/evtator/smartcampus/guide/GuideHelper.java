/*
 * Lists guide picture names in the assets and filters them by menu and role, skipping those
 * already shown. Shown pictures are recorded in private shared preferences, keyed by bare file
 * name.
 */
package com.evtator.smartcampus.guide;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The guide pictures shown once before a menu's screen: assets/guide/&lt;menu index&gt;_&lt;role&gt;_&lt;n&gt;.png
 * (role 0 teacher, 1 parent), in name order.
 */
public class GuideHelper {
    public static final String ASSET_DIR = "guide";
    private static final String PREF_NAME = "guide_shown";

    /**
     * The names of all guide pictures in the assets, empty when there are none.
     */
    public static String[] getImagesFromAssetFile(Context context) {
        try {
            String[] names = context.getAssets().list(ASSET_DIR);
            // AssetManager.list may return null, which becomes an empty array, as a read failure
            // does.
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    /**
     * The pictures of this menu and role that have not been shown yet, as asset paths.
     */
    public static String[] getValidMenuImages(Context context, String[] images, int menuIndex, int role) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        List<String> valid = new ArrayList<String>();
        // Matching is by name prefix, e.g. menu 3 and role 1 give "3_1_", so "3_1_2.png" matches
        // but "13_1_2.png" does not.
        String prefix = menuIndex + "_" + role + "_";
        // The sort runs on a copy so the caller's array keeps its order; it is a string sort, so
        // "3_1_10.png" comes before "3_1_2.png".
        String[] sorted = images.clone();
        Arrays.sort(sorted);
        for (String name : sorted) {
            if (name.startsWith(prefix) && !pref.getBoolean(name, false)) {
                // Returned paths carry the folder prefix, which setImagesShown strips again before
                // storing.
                valid.add(ASSET_DIR + "/" + name);
            }
        }
        return valid.toArray(new String[0]);
    }

    /**
     * Remembers that these pictures were shown, so they are not shown again.
     */
    public static void setImagesShown(Context context, String[] images) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
        for (String path : images) {
            // The key is the part after the last slash, which is the bare name that
            // getValidMenuImages looks up; a path without a slash is used whole.
            editor.putBoolean(path.substring(path.lastIndexOf('/') + 1), true);
        }
        // apply writes to disk in the background, but later reads in this process already see the
        // change.
        editor.apply();
    }
}
