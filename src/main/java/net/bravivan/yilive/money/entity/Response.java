/*
 * Generic server reply with a state string, a message and an untyped JSON body that callers
 * convert on demand. isSuccess checks the state, convert parses the body as one object, and
 * convertList parses it as an array of objects.
 */
package net.bravivan.yilive.money.entity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import net.bravivan.library.utils.GsonUtil;

/**
 * 请求返回
 */

public class Response {

    /**
     * 状态码
     * success
     */
    private String state;
    /**
     * 成功
     */
    private static final String Success = "success";
    /**
     * 状态描述/错误信息
     */
    private String msg;
    /**
     * 响应数据/包含内容集合
     */
    private JsonElement databody;

    public boolean isSuccess() {
        // The constant is compared first, so a missing state yields false instead of throwing.
        return Success.equals(state);
    }

    public String getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getDatabody() {
        return databody;
    }

    public <T> T convert(Class<T> clazz) {
        return GsonUtil.newGson().fromJson(databody, clazz);
    }

    /**
     * Returns an empty list when databody is absent or not an array, so callers can iterate over
     * the result without a null check.
     */
    public <T> List<T> convertList(Class<T> clazz) {
        Gson gson = GsonUtil.newGson();
        List<T> temp = new ArrayList<>();
        if (databody != null && databody.isJsonArray()) {
            JsonArray jsonArray = databody.getAsJsonArray();
            for (int i = 0, len = jsonArray.size(); i < len; i++) {
                temp.add(gson.<T>fromJson(jsonArray.get(i), clazz));
            }
        }
        return temp;
    }
}
