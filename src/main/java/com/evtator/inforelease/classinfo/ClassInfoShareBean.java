/*
 * A mutable serializable value. ShareImageDownloadTask saves the picture at url as a file named
 * after id.
 */
package com.evtator.inforelease.classinfo;

import java.io.Serializable;

/**
 * One file to share or save: its address, an id that names the downloaded copy, and its text.
 */
public class ClassInfoShareBean implements Serializable {
    public int id;
    public String url;
    public String text;
}
