/*
 * Checks a phone number and shows a toast explaining why it failed.
 */
package com.jalvino.around.utils;

import android.content.Context;

public class CheckUtil {
    //检查用户填写的手机号
    public static boolean checkPhoneNumber(Context context, String phonenumber) {
        String mMessage = "";
        if (phonenumber == null || "".equals(phonenumber)) {
            mMessage = "手机号码不能为空";
        } else if (phonenumber.length() != 11) {
            mMessage = "手机号码格式不正确";
        }

        // An empty message means no check failed.
        if ("".equals(mMessage)) {
            return true;
        } else {
            ToastUtil.showShortToast(context, mMessage);
            return false;
        }
    }
}
