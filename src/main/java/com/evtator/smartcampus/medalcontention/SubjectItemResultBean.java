/*
 * An empty Serializable type with a fixed serialVersionUID and no data fields.
 */
package com.evtator.smartcampus.medalcontention;

import java.io.Serializable;

public class SubjectItemResultBean implements Serializable {
    private static final long serialVersionUID = -4767572040607211344L;
}
