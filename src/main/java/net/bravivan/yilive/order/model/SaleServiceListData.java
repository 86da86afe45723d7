package net.bravivan.yilive.order.model;

import java.util.List;

/**
 * One page of after-sale requests.
 */
public class SaleServiceListData {

    private List<SaleService> data;

    public List<SaleService> getData() {
        return data;
    }
}
