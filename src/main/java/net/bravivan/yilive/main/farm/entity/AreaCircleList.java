/*
 * Holds one response's list of area circles, each with an id, a name, a fan count and image
 * addresses. Every field is read through a getter only, and nothing in this class sets a value.
 */
package net.bravivan.yilive.main.farm.entity;

import java.util.List;

/**
 * A page of the stores (circles) of an area store.
 */
public class AreaCircleList {
    private List<AreaCircle> data;

    /**
     * Returns the list as held, which is null if the field was never set.
     */
    public List<AreaCircle> getData() {
        return data;
    }

    public static class AreaCircle {
        private long id;
        private String name;
        private int fansCount;
        private List<String> imageList;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getFansCount() {
            return fansCount;
        }

        public List<String> getImageList() {
            return imageList;
        }
    }
}
