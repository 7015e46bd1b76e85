/*
 * Builds server addresses: the first two pass a path and one query parameter to
 * BaiscUrlUtils.makeUrl, the rest concatenate https, the configured server_address and a path with
 * the raw argument appended.
 */
package com.evtator.gatecontrollerlib.main;

import com.evtator.utils.BaiscUrlUtils;

import java.util.HashMap;
import java.util.Map;

public class Urls {
    public static String getGateListUrl(String termode){
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("termode", termode);
        return BaiscUrlUtils.makeUrl("/user/gate/list.htm",paramMap );
    }

    public static String getStaffinfoPublish(String id) {
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("sid", id);
        return BaiscUrlUtils.makeUrl("/staffinfo/publish.htm",paramMap );
    }

    public static String getStaffinfoVerCmdUrl(String dev_id) {
        // The id is appended as is, with no encoding, so it must already be valid inside a query
        // string; the same holds for the two methods below.
        return "https://" + BaiscUrlUtils.server_address + "/easyad/cmd/staffinfo/ver.htm?terminalId="+dev_id;
    }

    public static String getStaffImageUrl(String addr) {
        return "https://" + BaiscUrlUtils.server_address + "/easyad/client/staff/image.htm?sid="+addr;
    }

    public static String getTerminalUpdateUrl(String dev_id) {
        // terminalType is fixed in the query, and only terminalId varies.
        return "https://" + BaiscUrlUtils.server_address + "/easyad/cmd/app/update.htm?terminalType=PIAT&terminalId="+dev_id;
    }
}
