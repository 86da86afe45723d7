/*
 * Gson model for the server's reply envelope: state, errcode, message and a raw data element that
 * the convert methods map to typed objects or lists. Without a key they work on data itself; with
 * a key they first read that member of data.
 */
package net.bravivan.library.request;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

public class Response {
    private int state;
    private int errcode;
    private JsonElement data;
    private String message;

    public int getState() {
        return state;
    }

    public int getErrcode() {
        return errcode;
    }

    public JsonElement getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Success rests on state alone; errcode is not consulted.
     */
    public boolean isSuccess() {
        return state == 200;
    }

    public <T> T convertDataToObject(Class<T> clazz) {
        // Missing data yields an instance built from "{}" rather than null.
        if (data == null) {
            return GsonUtil.newGson().fromJson("{}", clazz);
        }
        return GsonUtil.newGson().fromJson(data, clazz);
    }

    public <T> List<T> convertDataToList(Class<T> clazz) {
        Gson gson = GsonUtil.newGson();
        List<T> list = new ArrayList<>();
        // Null or non-array data gives an empty list.
        if (data != null && data.isJsonArray()) {
            JsonArray dataArray = data.getAsJsonArray();
            for (int i = 0, len = dataArray.size(); i < len; i++) {
                list.add(gson.fromJson(dataArray.get(i), clazz));
            }
        }

        return list;
    }

    /**
     * 将data转换为列表
     * @param key 列表字段名
     */
    public <T> List<T> convertDataTypeToList(String key, Class<T> clazz){
        Gson gson = GsonUtil.newGson();
        List<T> list = new ArrayList<>();
        // Requires data to be a JSON object whose key member is an array; for example, data
        // {"list":[{},{}]} with key "list" gives two elements.
        JsonArray dataArray = data.getAsJsonObject().get(key).getAsJsonArray();
        if (dataArray != null && dataArray.isJsonArray()) {
            for (int i = 0, len = dataArray.size(); i < len; i++) {
                list.add(gson.fromJson(dataArray.get(i), clazz));
            }
        }

        return list;
    }

    public <T> T convertDataToObject(String key, Class<T> clazz) {
        // Requires data to be a JSON object whose key member is itself an object, which Gson then
        // maps to clazz.
        JsonObject dataObject = data.getAsJsonObject().get(key).getAsJsonObject();
        if (dataObject == null) {
            return GsonUtil.newGson().fromJson("{}", clazz);
        }
        return GsonUtil.newGson().fromJson(dataObject, clazz);
    }

    public <T> List<T> convertDataToList(String key, Class<T> clazz) {
        JsonArray dataArray = data.getAsJsonObject().get(key).getAsJsonArray();
        Gson gson = GsonUtil.newGson();
        List<T> list = new ArrayList<>();
        if (dataArray != null && dataArray.isJsonArray()) {
            for (int i = 0, len = dataArray.size(); i < len; i++) {
                list.add(gson.fromJson(dataArray.get(i), clazz));
            }
        }

        return list;
    }
}
