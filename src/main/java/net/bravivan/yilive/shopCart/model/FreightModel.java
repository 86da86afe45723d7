package net.bravivan.yilive.shopCart.model;

/**
 * The freight one store charges for the goods of an order.
 */
public class FreightModel {

    private String storeId;
    private String freight;

    public String getStoreId() {
        return storeId;
    }

    public String getFreight() {
        return freight;
    }
}
