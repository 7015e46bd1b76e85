/*
 * Single-method callback passing back one student id as a string.
 */
package com.evtator.smartband.interfaces;

public interface StudentChooseCallBack {
    void chooseBack(String studentId);
}
