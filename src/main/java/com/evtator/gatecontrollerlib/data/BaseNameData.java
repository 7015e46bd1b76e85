/*
 * A plain serializable holder of two public strings, extended by CardHolderRecord, which inherits
 * both fields.
 */
package com.evtator.gatecontrollerlib.data;

import java.io.Serializable;

/**
 * An entry of the first-letter index lists: its name and the letter it is grouped under.
 */
public class BaseNameData implements Serializable {
    public String name;
    public String firstLetter;
}
