/*
 * Turns the current user's raw authentication value into one of the CERTIFICATION_* stage
 * constants. The same raw value is read differently for a personal query (type 0) and an operator
 * query (type 1). Any unlisted type or raw value falls through to CERTIFICATION_NONE.
 */
package net.bravivan.yilive.agents;

import net.bravivan.library.entity.AppUser;

public class AgentsUtil {

    //个人认证未通过
    public static final int CERTIFICATON_PERSONAL_FAILED = -1;
    //无认证
    public static final int CERTIFICATION_NONE = 0;
    //个人认证审核中
    public static final int CERTIFICATION_PERSONAL_ING = 1;
    //个人认证通过
    public static final int CERTIFICATION_PERSONAL_SUCCESS = 2;
    //运营商认证未通过
    public static final int CERTIFICATION_COMPANY_FAILED = 3;
    //运营商认证审核中
    public static final int CERTIFICATION_COMPANY_ING = 4;
    //运营商认证通过
    public static final int CERTIFICATION_COMPANY_SUCCESS = 5;
    //运营商 修改认证失败
    public static final int CERTIFICATION_UPDATE_FAILTD = 6;
    //运营商 修改认证审核中
    public static final int CERTIFICATION_UPDATE_ING = 7;

    /**
     * 获取当前认证所在那个阶段
     *
     * @param type 0：个人  1：运营商
     */
    public static int getCertification(int type) {
        // Read fresh from the shared AppUser on each call, so the result follows whatever value
        // the user object currently holds.
        int authentication = AppUser.getUser().getAuthentication();
        switch (type) {
            case 0:
                switch (authentication) {
                    case 1:
                        return CERTIFICATION_PERSONAL_ING;
                    case 2:
                        // For a personal query raw 2 returns CERTIFICATION_COMPANY_SUCCESS (5),
                        // and the personal success stage comes from raw 3 instead.
                        return CERTIFICATION_COMPANY_SUCCESS;
                    case 3:
                        return CERTIFICATION_PERSONAL_SUCCESS;
                    case -1:
                        return CERTIFICATON_PERSONAL_FAILED;
                }
                // Unlisted raw values leave the switch; for example, type 0 with raw 4 reaches the
                // final return and gives 0.
                break;
            case 1:
                switch (authentication) {
                    case 1:
                        return CERTIFICATION_COMPANY_ING;
                    case 2:
                        return CERTIFICATION_COMPANY_SUCCESS;
                    case 4:
                        // For example, type 1 with raw 4 returns CERTIFICATION_UPDATE_ING (7).
                        return CERTIFICATION_UPDATE_ING;
                    case -1:
                        return CERTIFICATION_COMPANY_FAILED;
                    case 5:
                        return CERTIFICATION_UPDATE_FAILTD;
                }
                break;
        }
        return CERTIFICATION_NONE;
    }
}
