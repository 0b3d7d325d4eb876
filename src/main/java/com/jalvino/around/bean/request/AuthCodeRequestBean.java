/*
 * Carries a nested Param with send method, phone-or-email target, purpose and version code for a
 * verification-code request, held in a public field set by the constructor.
 */
package com.jalvino.around.bean.request;

import com.jalvino.around.utils.TextUtil;

import java.util.HashMap;

public class AuthCodeRequestBean extends BaseRequestBean {


    public Param param;

    public AuthCodeRequestBean(Param param) {
        this.param = param;
    }



    @Override
    public String toParams() {
        HashMap<String,String> params=new HashMap<>();
        return TextUtil.mapToString(params);
    }


    public static class Param {
        private int sendType; //发送方式
        private String phone;//手机号码 电话  邮箱
        private int type;//用途
        private int versionCode; //版本号


        /**
         * The three-argument form leaves versionCode at 0; use the four-argument one when a
         * version must be sent.
         */
        public Param(int sendType, String phone, int type) {
            this.sendType = sendType;
            this.phone = phone;
            this.type = type;
        }

        public Param(int sendType, String phone, int type, int versionCode) {
            this.sendType = sendType;
            this.phone = phone;
            this.type = type;
            this.versionCode = versionCode;
        }
    }

}
