/*
 * Holds one order as read from JSON, with its goods lines (Goods), a Logistics record and, for
 * card payments, the sibling orders in cardOrderList. getOrderState turns orderState into the
 * Chinese label an order row shows, and for state 4 it also reads evaluate. Only Logistics is
 * Parcelable, so a whole Order travels between screens as JSON, as CardOrderDialog does. The only
 * setters are for orderState and myOrderType; every other field is read-only once loaded.
 */
package net.bravivan.yilive.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.List;

/**
 * One order as the order list and detail requests return it, with its goods (sonOrder) and
 * logistics. orderState: 1 unpaid, 2 to ship, 3 shipped, 4 received, 5 cancelled, 6 refunded.
 */
public class Order {

    private String id;
    private String orderNumber;
    /**
     * The codes are 1 to 6 as listed on the class; getOrderState shows any other value as an empty
     * label.
     */
    private int orderState;
    private int myOrderType;//1 buyer's order, 2 seller's order (set by the screen)
    private String circleId;
    private String companyHead;
    private String companyName;
    private String companyPhoneFirst;
    private String customerName;
    private String phone;
    private String address;
    private int deliverType;
    private String payType;
    /**
     * CardOrderDialog shows totalAmount plus freight as an order's amount.
     */
    private double totalAmount;
    private double freight;
    private double discountAmount;
    private String discountId;
    /**
     * These two are BigDecimal while the other amounts are double, so sums with them need
     * BigDecimal methods rather than +.
     */
    private BigDecimal payableAmount;
    private BigDecimal realPaymentAmount;
    private int totalCount;
    /**
     * All time values stay as the strings received; nothing in this class parses or compares them.
     */
    private String time;
    private String payTime;
    private String sendTime;
    private String deliveryTime;
    private String cancelTime;
    private String returnTime;
    private String autoReceiveTime;
    private boolean afterSale;
    private int afterSaleState;
    /**
     * Read by getOrderState only for state 4: true gives 已完成 and false gives 待评价.
     */
    private boolean evaluate;
    private boolean fictitiousOrder;
    private boolean invoice;
    private boolean liveorder;
    private boolean seckill;
    private boolean wholesale;
    /**
     * The order-level logistics record; each Goods line also carries its own in logistic.
     */
    private Logistics logistics;
    private List<Goods> sonOrder;
    private List<Order> cardOrderList;//orders paid together with this one by a card

    /**
     * The state text shown on an order row.
     */
    public static String getOrderState(Order order) {
        // order must not be null, because it is read before any check.
        switch (order.getOrderState()) {
            case 1:
                return "待付款";
            case 2:
                return "待发货";
            case 3:
                return "待收货";
            case 4:
                // A received order is only shown as finished once it has been evaluated; for
                // example, state 4 with evaluate false returns 待评价.
                return order.isEvaluate() ? "已完成" : "待评价";
            case 5:
                return "已取消";
            case 6:
                return "已退款";
            // Unknown states, including 0, return an empty string rather than null, so callers can
            // set it as text directly.
            default:
                return "";
        }
    }

    public String getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public int getOrderState() {
        return orderState;
    }

    /**
     * Besides myOrderType, this is the only mutable field. Changing it changes the label, e.g.
     * setting 5 makes getOrderState return 已取消.
     */
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public int getMyOrderType() {
        return myOrderType;
    }

    public void setMyOrderType(int myOrderType) {
        this.myOrderType = myOrderType;
    }

    public String getCircleId() {
        return circleId;
    }

    public String getCompanyHead() {
        return companyHead;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyPhoneFirst() {
        return companyPhoneFirst;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public int getDeliverType() {
        return deliverType;
    }

    public String getPayType() {
        return payType;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public double getFreight() {
        return freight;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountId() {
        return discountId;
    }

    public BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public BigDecimal getRealPaymentAmount() {
        return realPaymentAmount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public String getTime() {
        return time;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getDeliveryTime() {
        return deliveryTime;
    }

    public String getCancelTime() {
        return cancelTime;
    }

    public String getReturnTime() {
        return returnTime;
    }

    public String getAutoReceiveTime() {
        return autoReceiveTime;
    }

    public boolean isAfterSale() {
        return afterSale;
    }

    public int getAfterSaleState() {
        return afterSaleState;
    }

    public boolean isEvaluate() {
        return evaluate;
    }

    public boolean isFictitiousOrder() {
        return fictitiousOrder;
    }

    public boolean isInvoice() {
        return invoice;
    }

    public boolean isLiveorder() {
        return liveorder;
    }

    public boolean isSeckill() {
        return seckill;
    }

    public boolean isWholesale() {
        return wholesale;
    }

    public Logistics getLogistics() {
        return logistics;
    }

    public List<Goods> getSonOrder() {
        return sonOrder;
    }

    public List<Order> getCardOrderList() {
        return cardOrderList;
    }

    /**
     * One goods line (sub-order) of an order.
     */
    public static class Goods {

        private String id;
        private String spuId;
        private String skuId;
        private String img;
        private String productName;
        private String attribute;
        private double amount;//unit price
        /**
         * No line total is stored. It is amount times productQuantity, e.g. 12.5 × 2 = 25.0.
         */
        private int productQuantity;
        private String couponId;
        private double couponAmount;
        /**
         * An int here, while Order's liveorder is a boolean.
         */
        private int liveorder;
        private int sonOrderState;
        private int afterSaleState;//1 refund applied, 2 refunded
        private boolean shelf;
        private boolean enable;
        private boolean deleted;
        /**
         * Per-line logistics, separate from the order's logistics field.
         */
        private Logistics logistic;

        public String getId() {
            return id;
        }

        public String getSpuId() {
            return spuId;
        }

        public String getSkuId() {
            return skuId;
        }

        public String getImg() {
            return img;
        }

        public String getProductName() {
            return productName;
        }

        public String getAttribute() {
            return attribute;
        }

        public double getAmount() {
            return amount;
        }

        public int getProductQuantity() {
            return productQuantity;
        }

        public String getCouponId() {
            return couponId;
        }

        /**
         * Boxes the primitive field, so the result is never null.
         */
        public Double getCouponAmount() {
            return couponAmount;
        }

        public int getLiveorder() {
            return liveorder;
        }

        public int getSonOrderState() {
            return sonOrderState;
        }

        public int getAfterSaleState() {
            return afterSaleState;
        }

        public boolean isShelf() {
            return shelf;
        }

        public boolean isEnable() {
            return enable;
        }

        public boolean isDeleted() {
            return deleted;
        }

        public Logistics getLogistic() {
            return logistic;
        }
    }

    /**
     * Express company and tracking number; passed to the logistics screen in a Bundle.
     */
    public static class Logistics implements Parcelable {

        private String company;
        private String companyType;
        private String number;

        public String getCompany() {
            return company;
        }

        public String getCompanyType() {
            return companyType;
        }

        public String getNumber() {
            return number;
        }

        @Override
        public int describeContents() {
            // 0 because only strings are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This write order (company, companyType, number) is the order CREATOR reads back in;
            // the two must change together.
            dest.writeString(company);
            dest.writeString(companyType);
            dest.writeString(number);
        }

        public static final Creator<Logistics> CREATOR = new Creator<Logistics>() {
            @Override
            public Logistics createFromParcel(Parcel source) {
                // Uses the implicit no-argument constructor and assigns the private fields
                // directly, which the anonymous class nested in Logistics may do.
                Logistics logistics = new Logistics();
                logistics.company = source.readString();
                logistics.companyType = source.readString();
                logistics.number = source.readString();
                return logistics;
            }

            @Override
            public Logistics[] newArray(int size) {
                return new Logistics[size];
            }
        };
    }
}
