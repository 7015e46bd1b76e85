/*
 * Reads one notification attachment from JSON; a missing fileId reads as 0 and missing strings as
 * empty.
 */
package com.evtator.smartcampus.notify;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One attachment of a notification ("files" of a notify), read with the keys of the server's
 * resource files: the resource id, its URL and its "extension_name" parameter.
 */
public class NotifyPicBean implements Serializable {
    /**
     * Fixed so serialized beans stay readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    public int resid;
    public String content;
    public String param;

    public NotifyPicBean(JSONObject pic) {
        resid = pic.optInt("fileId");
        content = pic.optString("content");
        param = pic.optString("fileIdparams");
    }
}
