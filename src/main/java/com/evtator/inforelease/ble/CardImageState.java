/*
 * Image states with integer codes 0, 1 and 2, exposed through getCode.
 */
package com.evtator.inforelease.ble;

public enum  CardImageState {

    IMAGE_NONE(0), IMAGEA(1), IMAGEB(2);
    private int code  ; 

    private CardImageState(int code) { 
        this.code = code;  
    } 
    public int getCode() {return code; }

}
