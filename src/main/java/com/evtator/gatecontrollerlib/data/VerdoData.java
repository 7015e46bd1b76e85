/*
 * A mutable holder filled by ParseUtils.initVerdo. The address list starts empty, so callers can
 * iterate it without a null check.
 */
package com.evtator.gatecontrollerlib.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's whitelist version (ver.do): its version and the addresses of its XML files.
 */
public class VerdoData {
    public String mVersion;
    public List<String> mPlatformXmlUrls = new ArrayList<String>();
}
