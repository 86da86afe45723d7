/*
 * Base listener that parses each raw reply string into a Response; subclasses, such as the one in
 * TradeHistoryFragment, supply the remaining callbacks.
 */
package net.bravivan.yilive.money.entity;

import net.bravivan.library.request.BaseRequestListener;
import net.bravivan.library.utils.GsonUtil;

/**
 * 请求监听器
 */
public abstract class QDZRequestListener implements BaseRequestListener<Response> {
    @Override
    public Response convert(String response) {
        return GsonUtil.newGson().fromJson(response, Response.class);
    }
}
