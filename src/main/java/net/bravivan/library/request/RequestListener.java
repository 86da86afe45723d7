/*
 * Base listener whose convert parses the text into a Response with Gson; subclasses supply the
 * callbacks.
 */
package net.bravivan.library.request;

import android.content.Context;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.utils.GsonUtil;

public abstract class RequestListener implements BaseRequestListener<Response>{

    @Override
    public Response convert(String responseText) {
        return GsonUtil.newGson().fromJson(responseText, Response.class);
    }

    /**
     * token过期处理
     */
    public void onTokenOut(Context context) {
        // Clears the stored session and broadcasts the token-out action.
        AppUser.tokenOut(context);
    }
}
