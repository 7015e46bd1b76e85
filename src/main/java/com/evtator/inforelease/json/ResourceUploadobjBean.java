/*
 * Holds one file's result from the upload answer: its id, URL and status.
 */
package com.evtator.inforelease.json;

/**
 * One uploaded file of the resource upload answer; status 0 means it was stored.
 */
public class ResourceUploadobjBean {
    public int fileId;
    public String url;
    public int status;
}
