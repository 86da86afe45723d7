// Stand-in for the youth Banner 1.x widget (not served by any registry): page click callback.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
