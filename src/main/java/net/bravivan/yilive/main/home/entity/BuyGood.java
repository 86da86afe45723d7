package net.bravivan.yilive.main.home.entity;

/**
 * A goods column of the home page.
 */
public class BuyGood {

    /**
     * Goods of a column: a category goods item with its price range and whether the user owns
     * it (isOwner 1: the user's own store sells it).
     */
    public static class Goods extends ClassifyGood {
        private double maxPrice;
        private double minPrice;
        private int isOwner;

        public double getMaxPrice() {
            return maxPrice;
        }

        public double getMinPrice() {
            return minPrice;
        }

        public int isOwner() {
            return isOwner;
        }
    }
}
