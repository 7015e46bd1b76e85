/*
 * Holds one resource item parsed from JSON; missing string keys become empty strings, except
 * content, which stays null.
 */
package com.evtator.smartcampus.mainui;

import org.json.JSONObject;

class ResourceBean {
    String resid;
    String filetypeid;
    String content;
    String createtime;
    String species;


    ResourceBean(JSONObject jsonObject){
        resid = jsonObject.optString("resid");
        filetypeid = jsonObject.optString("filetypeid");
        content = jsonObject.optString("content",null);
        createtime = jsonObject.optString("createtime");
        species = jsonObject.optString("species");

    }
}
