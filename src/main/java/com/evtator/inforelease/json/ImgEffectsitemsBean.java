package com.evtator.inforelease.json;

/**
 * One effect item of ImgEffectsimgEffectsBean's items list.
 */
public class ImgEffectsitemsBean {
}
