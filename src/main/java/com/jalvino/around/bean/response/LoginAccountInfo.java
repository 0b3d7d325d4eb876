/*
 * Holds account details as public String fields that callers read directly, except uid, whose
 * getter turns a missing value into an empty string.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class LoginAccountInfo implements Serializable {
    public String uid;               //用户id
    public String overageMoney;     //余额
    public String account;           //账户
    public String mark;
    public String registerTime;     //注册时间
    public String nickName;          //用户名
    public String thirdImg;

    /**
     * null gives "", "" gives "", and "1001" gives "1001", so this getter never returns null,
     * though reading the uid field directly still can.
     */
    public String getUid() {
        return uid == null || "".equals(uid) ? "" : uid;
    }

    @Override
    public String toString() {
        return "LoginAccountInfo{" +
                "uid='" + uid + '\'' +
                ", overageMoney='" + overageMoney + '\'' +
                ", account='" + account + '\'' +
                ", mark='" + mark + '\'' +
                ", registerTime='" + registerTime + '\'' +
                ", nickName='" + nickName + '\'' +
                ", thirdImg='" + thirdImg + '\'' +
                '}';
    }
}
