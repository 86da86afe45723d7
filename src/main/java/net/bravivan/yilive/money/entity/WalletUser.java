/*
 * Process-wide holder for the current user's wallet Account and Balance, kept in static fields.
 * The setters store them and logout clears both. Each getter checks for a cleared value under the
 * class lock and, if so, returns the result of a Gson parse instead of the field.
 */
package net.bravivan.yilive.money.entity;

import net.bravivan.library.utils.GsonUtil;

/**
 * 当前用户虚拟钱包信息
 */

public class WalletUser {

    private static Account account;
    private static Balance balance;

    /**
     * Clears both values, so the next getter calls take the Gson fallback branch.
     */
    public static void logout() {
        account = null;
        balance = null;
    }

    public static Account getAccount() {
        synchronized (WalletUser.class) {
            if (account == null) {
                return GsonUtil.newGson().fromJson("", Account.class);
            }
        }
        return account;
    }

    public static void setAccount(Account account) {
        WalletUser.account = account;
    }

    public static Balance getBalance() {
        synchronized (WalletUser.class) {
            if (balance == null) {
                return GsonUtil.newGson().fromJson("", Balance.class);
            }
        }
        return balance;
    }

    public static void setBalance(Balance balance) {
        WalletUser.balance = balance;
    }
}
