/*
 * Checks phone numbers, usernames and passwords against regular expressions, returning false for
 * null or empty input; String.matches needs the whole string to match.
 */
package com.ixtano.util.check;

import android.text.TextUtils;

public class SOCheckUtil {

    /**
     * 校验手机号格式
     */
    public static boolean isMobileNO(String mobile) {
        if(TextUtils.isEmpty(mobile))return false;
        // A 1 then ten digits, so 13800138000 passes and ten-digit input fails.
        String telRegex = "1\\d{10}";
        return mobile.matches(telRegex);
    }

    /**
     * 校验用户名格式
     */
    public static boolean checkUsername(String username){
        if(TextUtils.isEmpty(username))return false;
        // A letter then 3 to 17 word characters, 4 to 18 in all.
        String usernameRegex = "^[a-zA-Z]\\w{3,17}$";
        return username.matches(usernameRegex);
    }

    /**
     * 校验密码格式
     */
    public static boolean checkPassword(String password){
        if(TextUtils.isEmpty(password))return false;
        // 6 to 18 characters, none of them whitespace.
        String passwordRegex = "^\\S{6,18}$";
        return password.matches(passwordRegex);
    }
}
