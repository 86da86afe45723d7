package net.bravivan.yilive.card.entity;

import java.util.List;

/**
 * The orders one card use record paid for.
 */
public class CardRecordOrder {

    private List<String> orderNumberList;

    public List<String> getOrderNumberList() {
        return orderNumberList;
    }
}
