/*
 * Response holder with a status code, message and the image effects payload.
 */
package com.evtator.inforelease.json;

public class ImgEffectsBean {
    public int code;
    public String msg;
    public ImgEffectsimgEffectsBean imgEffects;
}
