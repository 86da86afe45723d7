/*
 * Holds the wallet login request that the payment password screens send before their other wallet
 * calls.
 */
package net.bravivan.yilive.money;

import net.bravivan.library.base.BaseNotifyFragment;
import net.bravivan.library.entity.AppUser;
import net.bravivan.library.request.RequestBuilder;
import net.bravivan.yilive.money.entity.QDZRequestListener;

public class MoneyUtils {

    /**
     * Posts the fixed isStore value and the app user's sn, and saves the wallet host's cookies for
     * later useCookie requests. The caller's listener gets the response.
     */
    public static void login(BaseNotifyFragment fragment, QDZRequestListener qdzRequestListener) {
        fragment.request(RequestBuilder.post().url("https://pay.wallet.example/api/user/login")
                .saveCookie("https://pay.wallet.example").addParameter("isStore", "4")
                .addParameter("sn", AppUser.getSn()), qdzRequestListener);
    }

}
