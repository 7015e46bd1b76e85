/*
 * Parses the title and picture URL from the page-parse response.
 */
package com.evtator.smartcampus.campusrelease;

import org.json.JSONObject;

/**
 * What the server read from a linked page: its title and its picture, which a new release takes
 * when it has none of its own.
 */
public class PublishParsePageBean {
    public String title;
    public String picurl;

    public PublishParsePageBean(JSONObject jsonObject) {
        // optString gives an empty string, not null, for a missing key.
        title = jsonObject.optString("title");
        picurl = jsonObject.optString("picurl");
    }
}
