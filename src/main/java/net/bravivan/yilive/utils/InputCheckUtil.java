/*
 * Checks form input strings. Each check shows a toast when the input fails and returns false,
 * using the caller's hint when it is non-empty and a built-in message otherwise. The "New"
 * variants take no hint and show separate messages for empty input and bad format. isEmpty has the
 * reverse sense: it returns true, with a toast, when the content is empty.
 */
package net.bravivan.yilive.utils;

import android.text.TextUtils;

public class InputCheckUtil {

    /**
     * 验证手机号
     */
    public static boolean isPhoneNumber(String number,String hint){
        // Only the length (11) and a leading '1' are checked, so non-digit characters after the
        // first are not rejected.
        if (!TextUtils.isEmpty(number) && number.length() == 11 && number.startsWith("1")) {
            return true;
        }
        ToastUtil.show(TextUtils.isEmpty(hint) ? "请输入正确的手机号" : hint);
        return false;

    }

    public static boolean isPhoneNumberNew(String number){
        if (TextUtils.isEmpty(number)) {
            ToastUtil.show("手机号码不能为空！");
            return false;
        }
        if(number.length() != 11 || !number.startsWith("1")){
            ToastUtil.show("手机号码格式不正确！");
            return false;
        }
        return true;
    }

    /**
     * 验证身份证号码
     */
    public static boolean isIdCard(String idCard, String hint) {
        // Only the length of 18 is checked; characters and check digit are not examined.
        if (TextUtils.isEmpty(idCard) || idCard.length() != 18) {
            ToastUtil.show(TextUtils.isEmpty(hint) ? "请输入18位身份证号码" : hint);
            return false;
        } else {
            return true;
        }
    }

    public static boolean isIdCardNew(String idCard){
        if (TextUtils.isEmpty(idCard)){
            ToastUtil.show("身份证号码不能为空！");
            return false;
        }
        if (idCard.length() != 18){
            ToastUtil.show("身份证号码格式不正确！");
            return false;
        }
        return true;
    }

    public static boolean isRightSmsCode(String code, String hint) {
        // Accepts any string of exactly 6 characters, not only digits.
        if (TextUtils.isEmpty(code) || code.length() != 6) {
            ToastUtil.show(TextUtils.isEmpty(hint) ? "请输入正确的验证码" : hint);
            return false;
        } else {
            return true;
        }
    }

    public static boolean isRightLogonPwd(String code, String hint) {
        // Accepts any length of 6 or more, with no upper limit, provided at least one ASCII letter
        // and one ASCII digit appear.
        if (TextUtils.isEmpty(code) || code.length() < 6){
            ToastUtil.show(TextUtils.isEmpty(hint) ? "登录密码8-12个字符，必须是数字和字母的组合"
                    : hint);
            return false;
        }

        boolean hasSz = false;
        boolean hasZm = false;
        for (int i = 0, l = code.length(); i < l; i++){
            char c = code.charAt(i);
            // Only ASCII letters and digits are counted; other characters are allowed and simply
            // ignored. For example, "abc12!" passes.
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')){
                hasZm = true;
            } else if (c >= '0' && c <= '9'){
                hasSz = true;
            }
        }
        if (!hasZm || !hasSz){
            ToastUtil.show(TextUtils.isEmpty(hint) ? "登录密码8-12个字符，必须是数字和字母的组合"
                    : hint);
            return false;
        }

        return true;
    }
    /**
     * 验证邮箱
     */
    public static boolean isRightEmail(String email,String hint) {
        String check = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (!TextUtils.isEmpty(email) && email.matches(check)) {
            return true;
        }else {
            ToastUtil.show(TextUtils.isEmpty(hint) ? "请输入正确的邮箱格式" : hint);
            return false;
        }
    }

    public static boolean isRightPwd(String pwd, String hint) {
        // Length must be 8 to 12 inclusive, followed by the same letter-and-digit requirement used
        // for the login check.
        if (TextUtils.isEmpty(pwd) || pwd.length() < 8 || pwd.length() > 12){
            ToastUtil.show(TextUtils.isEmpty(hint) ? "登录密码8-12个字符，必须是数字和字母的组合"
                    : hint);
            return false;
        }

        boolean hasSz = false;
        boolean hasZm = false;
        for (int i = 0, l = pwd.length(); i < l; i++){
            char c = pwd.charAt(i);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')){
                hasZm = true;
            } else if (c >= '0' && c <= '9'){
                hasSz = true;
            }
        }
        if (!hasZm || !hasSz){
            ToastUtil.show(TextUtils.isEmpty(hint) ? "登录密码8-12个字符，必须是数字和字母的组合"
                    : hint);
            return false;
        }

        return true;
    }

    public static boolean isRightName(String name, String hint) {
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(TextUtils.isEmpty(hint) ? "请输入正确的真实姓名" : hint);
            return false;
        } else {
            return true;
        }
    }
    
    public static boolean isEmpty(String content, String message){
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(message);
            return true;
        }else {
            return false;
        }
    }
}
