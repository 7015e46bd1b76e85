/*
 * Stand-in for Banner's com.youth.banner.listener.OnBannerListener (no registry serves the
 * library): a click on a banner page, by its position in the image list.
 */
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
