/*
 * A shipment tracking reply holding its number, carrier type, numeric delivery status and list of
 * steps.
 */
package net.bravivan.yilive.order.model;

import android.text.TextUtils;

import java.util.List;

public class ExpressResponse {

    private String number;
    private String type;
    private int deliverystatus;
    private List<ExpressItem> list;

    public String getNumber() {
        return number;
    }

    public String getType() {
        // Upper-cases the type to match ExpressCompany keys; a null or empty type becomes "".
        return TextUtils.isEmpty(type) ? "" : type.toUpperCase();
    }

    public List<ExpressItem> getList() {
        return list;
    }

    /**
     * Maps codes 1 to 4 to in transit, out for delivery, signed for, and failed or refused; any
     * other code, including 0, returns "".
     */
    public String getStateString() {
        switch (deliverystatus) {
            case 1:
                return "运输途中";
            case 2:
                return "派件中";
            case 3:
                return "已签收";
            case 4:
                return "派送失败/拒签";
        }
        return "";
    }
}
