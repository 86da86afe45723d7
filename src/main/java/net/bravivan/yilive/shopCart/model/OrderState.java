/*
 * Holds the server's reply to an order submission. Its fields are filled only by deserialization,
 * and data carries a JSON array as text. getDataList parses that text into OrderResult objects
 * afresh on every call.
 */
package net.bravivan.yilive.shopCart.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

public class OrderState {
    private String state;
    private String signKey;
    private String data;
    private String message;
    private boolean fictitious;

    public String getState() {
        return state;
    }

    public String getSignKey() {
        return signKey;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFictitious() {
        return fictitious;
    }

    /**
     * data must be a JSON array string, or getAsJsonArray throws. "[]" yields an empty list, and
     * each call returns a new list.
     */
    public List<OrderResult> getDataList() {
        JsonElement jsonElement = new JsonParser().parse(data);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        Gson gson = GsonUtil.newGson();
        List<OrderResult> orders = new ArrayList<>();
        for (JsonElement element : jsonArray) {
            orders.add(gson.fromJson(element, OrderResult.class));
        }
        return orders;
    }
}
