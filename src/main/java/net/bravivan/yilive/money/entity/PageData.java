/*
 * One page of results inside a reply body: a has-more flag, a total count and the raw rows, which
 * convertList turns into typed objects.
 */
package net.bravivan.yilive.money.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

/**
 * 封装分页数据
 */

public class PageData {
    /**
     * 是否还有下一页
     */
    private boolean hasNextPage;
    /**
     * 总数
     */
    private int totalCount;
    /**
     * 具体数据
     */
    private JsonElement data;

    public boolean isHasNextPage() {
        return hasNextPage;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Deserializes each array element separately into clazz. A null or non-array data value yields
     * an empty list, not null.
     */
    public <T> List<T> convertList(Class<T> clazz) {
        Gson gson = GsonUtil.newGson();
        List<T> temp = new ArrayList<>();
        if (data != null && data.isJsonArray()) {
            JsonArray jsonArray = data.getAsJsonArray();
            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                temp.add(gson.<T>fromJson(jsonArray.get(i), clazz));
            }
        }
        return temp;
    }
}
