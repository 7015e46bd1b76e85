/*
 * Holds only a private name field; no method reads or writes it.
 */
package com.evtator.smartband.beens;

public class BleAddListItemBean {

    private String name;

}
