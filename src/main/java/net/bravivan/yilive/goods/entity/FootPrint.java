package net.bravivan.yilive.goods.entity;

import java.util.List;

/**
 * The goods a user looked at on one day.
 */
public class FootPrint {

    private String time;
    private List<ItemFootPrint> data;

    public String getTime() {
        return time;
    }

    public List<ItemFootPrint> getData() {
        return data;
    }
}
