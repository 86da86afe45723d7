/*
 * Holds one after-sale request as read-only fields and turns its numeric state codes into the
 * texts the list and detail pages show. getListState maps afterSaleState alone, and getDetailState
 * reuses it except for refused and in-progress requests, where a handling status picks the text.
 * The description images arrive as one comma-joined string and are split into a list on first
 * request, then cached in imageDescriptionList. The class has no setters, so its fields are only
 * set from outside its shown methods.
 */
package net.bravivan.yilive.order.model;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One after-sale (refund) request. afterSaleState: 1 in progress, 2 refunded, 3 refused, 4
 * cancelled by the buyer. handlingStatus (while in progress): 1 waiting for the seller, 2 seller
 * agreed to refund, 3 seller agreed and waits for the goods, 4 goods sent back.
 * afterSaleType: 1 return goods and refund, otherwise refund only.
 */
public class SaleService {

    private String id;
    private String afterSaleNumber;
    private int afterSaleState;
    private int afterSaleType;
    /**
     * getDetailState reads its argument, not this field, so a caller must pass this value (or
     * another status) itself.
     */
    private int handlingStatus;
    private int deliveryType;//1 goods received, otherwise not shipped
    private BigDecimal applyAmount;
    private BigDecimal orderAmount;
    private double freight;
    private int returnGoodsNum;
    private long applyDate;
    private long refundedDate;
    private long refuseedDate;
    private String buyer;
    private String refundReasonId;
    private String refundReason;
    private String refuseReason;
    private String problemDescription;
    private String imageDescription;//image urls joined by commas
    /**
     * Stays null until getImageDescriptionList builds it; once it is non-null, imageDescription is
     * no longer read.
     */
    private ArrayList<String> imageDescriptionList;
    private String refundAddressee;
    private String addresseePhone;
    private String receivingAddress;
    private String storeId;
    private String storeName;
    private String storeHead;
    private String storeCustomerService;
    private List<CommodityBean> commodity;

    /**
     * The state text of a row in the after-sale list.
     */
    public static String getListState(SaleService service) {
        // Codes outside 1 to 4, including 0 (the default of an unset int), give an empty string,
        // so the row shows no state text.
        switch (service.getAfterSaleState()) {
            case 1:
                return "退款中";
            case 2:
                return "退款成功";
            case 3:
                return "退款关闭";
            case 4:
                return "已撤销";
            default:
                return "";
        }
    }

    /**
     * The state text of the detail page; while in progress it follows the handling status.
     */
    public String getDetailState(int handlingStatus) {
        // A refused request (3) gets a seller-refused text instead of the list's closed text; 2
        // and 4 reuse the list text, and any code outside 1 to 4 falls through getListState to "".
        if (afterSaleState != 1) {
            return afterSaleState == 3 ? "商家拒绝退款" : getListState(this);
        }
        // For example, state 1 with handlingStatus 3 gives the please-return-goods text; status 1,
        // 0 or any unknown value falls to the default waiting-for-the-seller text.
        switch (handlingStatus) {
            case 2:
                return "商家已同意，等待退款";
            case 3:
                return "商家已同意，请退货";
            case 4:
                return "已退货，等待商家确认收货";
            default:
                return "等待商家处理";
        }
    }

    public String getId() {
        return id;
    }

    public String getAfterSaleNumber() {
        return afterSaleNumber;
    }

    public int getAfterSaleState() {
        return afterSaleState;
    }

    public int getAfterSaleType() {
        return afterSaleType;
    }

    public int getHandlingStatus() {
        return handlingStatus;
    }

    public int getDeliveryType() {
        return deliveryType;
    }

    public BigDecimal getApplyAmount() {
        return applyAmount;
    }

    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    public double getFreight() {
        return freight;
    }

    public int getReturnGoodsNum() {
        return returnGoodsNum;
    }

    public long getApplyDate() {
        return applyDate;
    }

    public long getRefundedDate() {
        return refundedDate;
    }

    public long getRefuseedDate() {
        return refuseedDate;
    }

    public String getBuyer() {
        return buyer;
    }

    public String getRefundReasonId() {
        return refundReasonId;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public String getProblemDescription() {
        return problemDescription;
    }

    public String getImageDescription() {
        return imageDescription;
    }

    /**
     * The description images; made from imageDescription when the list itself was not sent.
     */
    public ArrayList<String> getImageDescriptionList() {
        // Built once; later calls return the same list object, so any change a caller makes to it
        // is seen by every later caller.
        if (imageDescriptionList == null) {
            imageDescriptionList = new ArrayList<>();
            // Without this check an empty string would split into one empty element; null or ""
            // instead leaves an empty list, never null.
            if (!TextUtils.isEmpty(imageDescription)) {
                // "a.jpg,b.jpg" gives two entries; split drops trailing empty pieces, so "a.jpg,"
                // gives one, but a middle one, as in "a.jpg,,b.jpg", stays. addAll copies into the
                // ArrayList, so the result can still grow.
                imageDescriptionList.addAll(Arrays.asList(imageDescription.split(",")));
            }
        }
        return imageDescriptionList;
    }

    public String getRefundAddressee() {
        return refundAddressee;
    }

    public String getAddresseePhone() {
        return addresseePhone;
    }

    public String getReceivingAddress() {
        return receivingAddress;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreHead() {
        return storeHead;
    }

    public String getStoreCustomerService() {
        return storeCustomerService;
    }

    /**
     * No initializer, so this is null when the goods lines were never set.
     */
    public List<CommodityBean> getCommodity() {
        return commodity;
    }

    /**
     * One goods line of the request.
     */
    public static class CommodityBean {

        private String commodityName;
        private String commodityImage;
        private String attribute;
        private double commodityPrice;
        private int commodityNum;

        public String getCommodityName() {
            return commodityName;
        }

        public String getCommodityImage() {
            return commodityImage;
        }

        public String getAttribute() {
            return attribute;
        }

        public double getCommodityPrice() {
            return commodityPrice;
        }

        public int getCommodityNum() {
            return commodityNum;
        }
    }
}
