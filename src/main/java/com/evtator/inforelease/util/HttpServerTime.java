package com.evtator.inforelease.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds how far the phone's clock is from the server's, from the Date header of a server answer,
 * and keeps the difference in GlobalUtil.
 */
public class HttpServerTime {

    public static void httpServerTime(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.connect();
                    long serverTime = connection.getDate();
                    if (serverTime > 0) {
                        GlobalUtil.instance().setMistiming(serverTime - System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    LogHelper.d("server time: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
