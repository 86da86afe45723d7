/*
 * Parses JSON text into an instance of a class with a new default Gson.
 */
package net.bravivan.library.utils;

import com.google.gson.Gson;

public class GsonUtil {

    public static Gson newGson() {
        return new Gson();
    }

    public static <T> T convert(String json, Class<T> clazz) {
        return newGson().fromJson(json, clazz);
    }
}
