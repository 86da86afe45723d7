package net.bravivan.yilive.money;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.bravivan.library.entity.AppUser;
import net.bravivan.library.entity.User;
import net.bravivan.library.utils.GsonUtil;
import net.bravivan.yilive.AppTest;
import net.bravivan.yilive.R;
import net.bravivan.yilive.pay.PasswordDialog;


import standin.StandInServer;


/** What the wallet tests share: the pay server's own envelope, a logged-in user, the pay password. */
public final class Wallet {
    public static final String HOST = "pay.wallet.example";
    /** What PasswordDialog hands on for the typed 111111. */
    public static final String MD5_111111 = "96e79218965eb72c92a549dd5a330112";

    private Wallet() {
    }

    /** The pay server answers {"state":"success","databody":...} on that host and path. */
    public static void answer(StandInServer server, String host, String path, String databody) {
        answerRaw(server, host, path, "success", "ok", databody);
    }

    public static void answer(StandInServer server, String path, String databody) {
        answer(server, HOST, path, databody);
    }

    public static void answerRaw(StandInServer server, String host, String path, String state, String msg, String databody) {
        server.answerRaw(host, path, 200, "{\"state\":\"" + state + "\",\"msg\":\"" + msg + "\",\"databody\":" + databody + "}",
                "Content-Type", "application/json", "Set-Cookie", "JSESSIONID=w1");
    }

    /** A logged-in shop user whose wallet login answers with an account. */
    public static void login(StandInServer server) {
        AppUser.login(GsonUtil.newGson().fromJson("{\"id\":7,\"token\":\"t\",\"sn\":\"s\",\"phone\":\"13800000000\"}", User.class));
        answer(server, "/api/user/login", "{\"payaccount\":\"PA1\",\"seckey\":\"K1\",\"mobile\":\"13800000000\"}");
    }

    /** The pay-password dialog's server says a password is set and accepts whatever is typed. */
    public static void acceptPassword(StandInServer server) {
        answer(server, "pay.paycenter.example", "/user/account/isAreadySetPayPwd", "{\"isSet\":\"yes\"}");
        answer(server, "pay.paycenter.example", "/user/account/validationPwd", "{\"pwdSign\":\"sg\"}");
    }

    /** Taps 1 six times on the shown PasswordDialog's keypad. */
    public static void typePassword(FragmentActivity activity) {
        AppTest.run(300);
        PasswordDialog dialog = AppTest.shown(activity, PasswordDialog.class);
        for (int i = 0; i < 6; i++) {
            dialog.getDialog().findViewById(R.id.input_1).performClick();
        }
        AppTest.run(400);
    }

    /** The first TextView under root showing exactly that text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

}
