/*
 * Lets a controller show one recommended commodity for a live, or hide it.
 */
package net.bravivan.yilive.live.fragments;

import net.bravivan.yilive.live.entity.LiveRecomCommodity;

public interface OnRecommendChangedListener {

    void showRecommend(String liveId,LiveRecomCommodity commodity);

    void hideRecommend();
}
