/* Stand-in for the Banner 1.4 library (not served): a tap on a banner page, by its position. */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
