/*
 * Holds a featured store's id, name, image, industry and a list of commodity entries. Each entry
 * has its own id, image and price. The class offers getters only.
 */
package net.bravivan.yilive.main.circle.entity;

import java.util.List;

/**
 * A featured store (circle) with a few of its commodities.
 */
public class BestStore {
    private String id;
    private String name;
    private String img;
    private String industry;
    /**
     * This list stays null unless something fills it, because this class never creates it.
     */
    private List<Commodity> comm;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getIndustry() {
        return industry;
    }

    public List<Commodity> getComm() {
        return comm;
    }

    public static class Commodity {
        private String id;
        private String img;
        /**
         * This is a double, so it is a binary floating value rather than exact cents.
         */
        private double price;

        public String getId() {
            return id;
        }

        public String getImg() {
            return img;
        }

        public double getPrice() {
            return price;
        }
    }
}
