/*
 * Turns JSON text into Gson-mapped objects using the shared GsonUtil.newGson configuration.
 * convert returns null unless the top-level value is a JSON object. convertList returns an empty
 * list unless the top-level value is an array, and maps each element separately. Malformed JSON
 * makes the parser throw, so callers must handle that.
 */
package net.bravivan.yilive.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

public class ParcelableData {

    public static <T> T convert(String json, Class<T> dataClass) {
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(json);
        // A top-level array, string or null makes root null, and the method then returns null.
        JsonObject root = element.isJsonObject() ? element.getAsJsonObject() : null;
        if (root == null || !root.isJsonObject()) {
            return null;
        }
        return GsonUtil.newGson().fromJson(root, dataClass);
    }

    public static <T> List<T> convertList(String responseJson, Class<T> dataClass) {
        JsonParser jsonParser = new JsonParser();
        JsonElement element = jsonParser.parse(responseJson);
        JsonArray root = element.isJsonArray() ? element.getAsJsonArray() : null;
        Gson gson = GsonUtil.newGson();
        List<T> data = new ArrayList<>();
        if (root == null || !root.isJsonArray()) {
            return data;
        }
        JsonArray jsonArray = root.getAsJsonArray();
        int length = jsonArray.size();
        for (int i = 0; i < length; i++) {
            // Each element is mapped on its own, so the result has one item per array element, in
            // array order.
            data.add(gson.fromJson(jsonArray.get(i), dataClass));
        }
        return data;
    }
}
