/*
 * Checks login and registration input: usernames as phone numbers or letter-led names, passwords
 * by length, and six-character codes.
 */
package com.xm.util;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户输入校验类
 */
public final class InputValidator {

    /**
     * 验证用户名输入是否有效
     * 
     * 手机号，或以字母开头、由字母数字下划线组成的6-20位用户名
     *
     * @return
     */
    public static boolean isValidUsernameInput(EditText usernameEt) {
        boolean isValid;
        String string = usernameEt.getText().toString().trim();
        int length = string.length();
        // The input is trimmed first, so " abc123 " is judged as "abc123".
        isValid = length > 0 && (isValidPhone(string) || isValidUsername(string));

        return isValid;
    }

    /**
     * 验证密码输入是否有效
     *
     * @return
     */
    public static boolean isValidPasswordInput(EditText passwordEt) {
        String pwd = passwordEt.getText().toString();
        return isValidPassword(pwd);
    }

    public static boolean isValidPhone(String phone) {
        // Eleven digits starting with 1: "12345678901" passes and "2345678901" fails.
        Pattern p = Pattern.compile("^1\\d{10}$");
        Matcher m = p.matcher(phone);
        return m.find();
    }

    public static boolean isValidUsername(String username) {
        // One letter, then 5 to 19 more characters, 6 to 20 in all: "a12345" passes and "1abcde"
        // fails.
        Pattern p = Pattern.compile("^[a-zA-Z][0-9a-zA-Z_]{5,19}$");
        Matcher m = p.matcher(username);
        return m.find();
    }

    public static boolean isValidPassword(String pwd) {
        // Accepts 6 to 20 characters of any kind. Unlike usernames, passwords are not trimmed.
        return (pwd.length() > 5) && (pwd.length() < 21);
    }

    /**
     * 验证验证码输入是否非空且长度为6
     *
     * @return
     */
    public static boolean isValidCodeInput(EditText codeEt) {
        String verificationCode = String.valueOf(codeEt.getText().toString().trim());
        // The trimmed length must be exactly 6, and any characters are accepted.
        return !TextUtils.isEmpty(verificationCode) && verificationCode.length() == 6;
    }

}
