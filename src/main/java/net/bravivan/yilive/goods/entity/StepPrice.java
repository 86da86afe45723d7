/*
 * Builds a key-to-price map, either from SKUs keyed by their id or from a "key-price,key-price"
 * string, and reads from it the lowest price, the smallest key as the minimum buy count, and the
 * price for one key.
 */
package net.bravivan.yilive.goods.entity;

import android.text.TextUtils;

import java.util.List;
import java.util.TreeMap;

public class StepPrice {

    /**
     * TreeMap keeps keys in ascending order, which getMinPrice and getMinBuyCount rely on through
     * lastKey and firstKey.
     */
    private TreeMap<Long, Double> numberPriceMap = new TreeMap<>();

    public StepPrice(List<Sku> skuList) {
        if (skuList == null) {
            return;
        }
        if (skuList.isEmpty()) {
            return;
        }

        for (Sku sku : skuList) {
            // A repeated id overwrites the earlier price.
            numberPriceMap.put(sku.getId(), sku.getPrice());
        }

    }

    public StepPrice(String stepPrice) {
        if (TextUtils.isEmpty(stepPrice)) {
            return;
        }

        String[] idPrices = stepPrice.split(",");
        for (String idPrice : idPrices) {
            String[] split = idPrice.split("-");
            try {
                // A piece without "-" or with a non-numeric part is caught and skipped; for
                // "10-5.0,100-4.5" the map becomes {10=5.0, 100=4.5}.
                numberPriceMap.put(Long.parseLong(split[0]), Double.parseDouble(split[1]));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    // 获取最低价格（取最大键对应的价格）
    public double getMinPrice() {
        if (numberPriceMap.isEmpty()) {
            return 0;
        }
        // For that example map this returns 4.5, the price at the largest key, while
        // getMinBuyCount returns 10.
        return numberPriceMap.get(numberPriceMap.lastKey());
    }

    // 最小起购数量（取最小键），没有阶梯价时为 1
    public int getMinBuyCount() {
        return numberPriceMap.isEmpty() ? 1 : numberPriceMap.firstKey().intValue();
    }

    // 获取 skuId 对应得阶梯价格
    public double getStepPrice(long id) {
        if (numberPriceMap.isEmpty()) {
            return 0;
        }
        Double price = numberPriceMap.get(id);
        return price == null ? 0 : price;
    }

}
