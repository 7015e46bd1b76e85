/*
 * Image effects payload holding a list of effect items and a default key.
 */
package com.evtator.inforelease.json;

import java.util.List;

public class ImgEffectsimgEffectsBean {
    public int defaultKey;
    public List<ImgEffectsitemsBean> items;
}
