/*
 * Looks up the coordinates of an address on a background thread through the map geocoder HTTP
 * endpoint and hands them to a listener. getCoordinate URL-encodes the address, appends the key
 * parameters, reads the response line by line and parses each line as JSON, reporting
 * result.location as a latitude and longitude pair.
 */
package com.evtator.smartcampus.family;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LocationUtil {
    private static final String AK = "&ak=YOUR_BAIDU_AK";

    private static final String MCODE = "&mcode=YOUR_BAIDU_MCODE";

    private double lng = 0;
    private double lat = 0;
    /**
     * Shared result buffer, with latitude at index 0 and longitude at index 1. The same array is
     * passed to every callback, so listeners should copy any values they keep.
     */
    private double[] lats = new double[2];

    /**
     * Returns at once, and the listener runs on the worker thread, so any UI updates must be
     * posted to the main thread. The listener is called once for each response line that parses.
     * Any exception during the fetch or the parse is printed and no callback happens.
     */
    public void getCoordinate(final String addr, onCoordinateListener listener) {
        Log.e("run", "-------" + addr);
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStreamReader isr = null;
                BufferedReader br = null;
                String address = null;
                try {
                    address = URLEncoder.encode(addr, "UTF-8");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                URL resjson = null;
                try {
                    resjson = new URL("http://api.map.baidu.com/geocoder/v2/?output=json" + AK + MCODE + "&address=" + address);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    URLConnection tc = resjson.openConnection();
                    if (tc != null) {
                        isr = new InputStreamReader(tc.getInputStream(), "UTF-8");
                        br = new BufferedReader(isr);
                        String temp = null;
                        while ((temp = br.readLine()) != null) {
                            JSONObject job = new JSONObject(temp);
                            Log.d("run", job.toString());
                            lng = (double) job.getJSONObject("result").getJSONObject("location").get("lng");

                            lat = (double) job.getJSONObject("result").getJSONObject("location").get("lat");
                            Log.e("run", lat + "-------" + lng);
                            lats[0] = lat;
                            lats[1] = lng;
                            listener.onCoordinate(lats);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closes both readers whichever way the request ended.
                    if (null != isr) {
                        try {
                            isr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (null != br) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    public interface onCoordinateListener {
        void onCoordinate(double[] lats);
    }
}
