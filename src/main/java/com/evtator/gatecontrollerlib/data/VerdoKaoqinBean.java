/*
 * Serializable result of VerdoKaoqin parsing: a list of Verdo entries, each with a type, a
 * version, file names and hosts, plus a due value that the parser never sets.
 */
package com.evtator.gatecontrollerlib.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VerdoKaoqinBean implements Serializable {
	private static final long serialVersionUID = -3659537156277159454L;
	
	/**
	 * As a non-static inner class, each Verdo holds a reference to its enclosing bean, so
	 * serializing a Verdo also serializes that bean.
	 */
	public class Verdo implements Serializable {
	    private static final long serialVersionUID = -8885791775649787194L;
        private String type = null;
	    private String version = null;
	    private List<String> filenamelist = new ArrayList<String>();
	    /**
	     * Public and filled directly by the parser, with one entry per file element.
	     */
	    public List<String> hosts = new ArrayList<String>();

	    public String getType() {
	        return type;
	    }

	    public void setType(String t) {
	        type = t;
	    }

	    public String getVersion() {
	        return version;
	    }

	    public void setVersion(String v) {
	        version = v;
	    }

	    public List<String> getFileNameList() {
	        return filenamelist;
	    }
    }
	private String filepath = null;
	/**
	 * Stays null until setVerdos is called.
	 */
	private List<Verdo> verdo = null;
	private int version_due = 0;

	public List<Verdo> getVerdos() {
		return verdo;
	}

	public void setVerdos(List<Verdo> mVerdos) {
		verdo = mVerdos;
	}

	public void setDue(int due) {
	    version_due = due;
	}
	
	public int getDue() {
	    return version_due;
	}
}
