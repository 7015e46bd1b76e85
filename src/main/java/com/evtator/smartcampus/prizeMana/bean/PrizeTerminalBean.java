/*
 * Builds a terminal summary from JSON: its id, install place, MAC, award count, and the cell
 * counters in the nested "terEexchangeCellCnt" object. Id and place are each tried under two key
 * spellings. The total and used counts are then reduced for ids with certain prefixes, so those
 * counts depend on the id being resolved first.
 */
package com.evtator.smartcampus.prizeMana.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *@details 奖品终端信息
 */

public class PrizeTerminalBean implements Serializable {

    public String terminalid;
    public String installplace;
    public String groupid;
    public String bsgroup;
    /**
     * Starts as an empty string so it is non-null even when the object is built without JSON.
     */
    public String mac = "";
    public int use_total_cnt;
    public int disable_total_cnt;
    public int failure_total_cnt;
    public int full_total_cnt;
    public int total_cnt;
    public int txtTerminalState;
    public String olstate;
    public int store_total_cnt;
    public int awardNum = 0;
    public boolean is1913 = false;


    public PrizeTerminalBean(){

    }

    /**
     * Stores only the id and the name; the two int arguments are not kept.
     */
    public PrizeTerminalBean(String id,String name,int statueBc5,int statusWbck){
        terminalid = id;
        installplace = name;
    }

    public PrizeTerminalBean(JSONObject jsonObj){
        if(jsonObj==null)
            return ;
        terminalid = jsonObj.optString("terminalid");
        installplace = jsonObj.optString("installplace");
        mac = jsonObj.optString("btmac");
        // A longer value is cut to its first 17 characters, the length of a colon-separated MAC
        // such as AA:BB:CC:DD:EE:FF.
        if(mac != null && mac.length()>=17){
            mac = mac.substring(0,17);
        }
        // Falls back to the camel-case key. This must run before the prefix checks below, which
        // read terminalid.
        if(terminalid == null || terminalid.isEmpty()){
            terminalid = jsonObj.optString("terminalId");
        }
        // The literal text "null" counts as absent too, as a JSON null can come back as that
        // string.
        if(installplace==null || installplace.isEmpty() || installplace.equals("null")){
            installplace = jsonObj.optString("installPlace");
        }
        awardNum = jsonObj.optInt("awardNum");
        JSONObject cellCntJson = jsonObj.optJSONObject("terEexchangeCellCnt");
        if(cellCntJson!=null){
            total_cnt = cellCntJson.optInt("total_cnt");
            if(total_cnt>0&&terminalid!=null){
                // For example, total_cnt 20 becomes 19 for an S2116 or S2516 id and 16 for an
                // S1913 id. An S1913 count of 4 or less is left as is.
                if(terminalid.startsWith("S2116")||terminalid.startsWith("s2116")||terminalid.startsWith("s2516")||terminalid.startsWith("S2516"))
                    total_cnt-=1;
                else if(total_cnt>4&&(terminalid.startsWith("S1913")||terminalid.startsWith("s1913"))){
                    total_cnt -=4;
                }
            }
            use_total_cnt = cellCntJson.optInt("use_total_cnt");
            // Uses the same rule as total_cnt: a use_total_cnt of 10 becomes 9 for S2116 or S2516
            // ids and 6 for S1913 ids.
            if(use_total_cnt>0&&terminalid!=null){
                if(terminalid.startsWith("S2116")||terminalid.startsWith("s2116")||terminalid.startsWith("s2516")||terminalid.startsWith("S2516"))
                    use_total_cnt-=1;
                else if(use_total_cnt>4&&(terminalid.startsWith("S1913")||terminalid.startsWith("s1913"))){
                    use_total_cnt -=4;
                }
            }
            // These counters are copied without adjustment. Without the nested object, every
            // counter stays 0.
            disable_total_cnt = cellCntJson.optInt("disable_total_cnt");
            failure_total_cnt = cellCntJson.optInt("failure_total_cnt");
            full_total_cnt = cellCntJson.optInt("full_total_cnt");
            store_total_cnt = cellCntJson.optInt("store_total_cnt");
        }
    }
}
