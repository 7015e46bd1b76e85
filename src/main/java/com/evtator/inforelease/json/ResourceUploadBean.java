/*
 * Holds the resource upload answer as read by ResourceUploadBeanParser: the code, the message and
 * the per-file results.
 */
package com.evtator.inforelease.json;

import java.util.List;

/**
 * Answer of the resource upload: code 0 when accepted, -2 when the session is gone, and one obj
 * item per uploaded file.
 */
public class ResourceUploadBean {
    public int code;
    public String msg;
    public List<ResourceUploadobjBean> obj;
}
