/*
 * Groups three lists for one index response: Banner entries, BestStore items and BestIndustry
 * items. Each is read and replaced through a plain getter and setter that store and return the
 * list reference as given, with no null checks.
 */
package net.bravivan.yilive.main.circle.entity;

import java.util.List;

import net.bravivan.yilive.main.home.entity.Banner;

public class BestIndex {
    private List<Banner> banner;
    private List<BestStore> best;
    private List<BestIndustry> indexIndustry;//首页行业

    public List<Banner> getBanner() {
        return banner;
    }

    public void setBanner(List<Banner> banner) {
        this.banner = banner;
    }

    public List<BestStore> getBest() {
        return best;
    }

    public void setBest(List<BestStore> best) {
        this.best = best;
    }

    public List<BestIndustry> getIndexIndustry() {
        return indexIndustry;
    }

    public void setIndexIndustry(List<BestIndustry> indexIndustry) {
        this.indexIndustry = indexIndustry;
    }
}
