/*
 * Turns a query-style string such as a=1&b=2 into a key-value map; CommonNetworkActivity uses it
 * for the device's reply.
 */
package com.evtator.smartcampus.networkconfig;

import java.util.HashMap;
import java.util.Map;

public class DataParser {

    /**
     * 以"&"为分隔符，以"="为key value分隔符，解析字符串，并将解析结果保存在一个以key value为元素的Map中
     */
    public static Map<String, String> parseData2Map(String message) {
        Map<String, String> map = new HashMap<String, String>();
        if (message == null || message.isEmpty()) {
            return map;
        }

        String[] item = message.split("&");
        if (item == null) {
            return map;
        }

        for (String keyvalue : item) {
            String[] kv = keyvalue.split("=");
            // Only exact pairs are kept: "ip", "k=v=w" and "k=" are skipped, and for a duplicate
            // key the later value wins.
            if (kv != null && kv.length == 2) {
                map.put(kv[0], kv[1]);
            }
        }

        return map;
    }
}
