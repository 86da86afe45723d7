/*
 * Gson target for a page of results: the raw data element plus totalCount, with convertData
 * mapping each array element to the given class.
 */
package net.bravivan.library.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

public class PageData {
    private JsonElement data;
    private int totalCount;

    public JsonElement getData() {
        return data;
    }

    public <T> List<T> convertData(Class<T> clazz) {
        Gson gson = GsonUtil.newGson();
        List<T> list = new ArrayList<>();
        // Null or non-array data yields an empty list, not null; for example, data {"a":1} gives
        // size 0.
        if (data != null && data.isJsonArray()) {
            JsonArray dataArray = data.getAsJsonArray();
            for (int i = 0, len = dataArray.size(); i < len; i++) {
                list.add(gson.fromJson(dataArray.get(i), clazz));
            }
        }

        return list;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
