/*
 * Request wrapping a serializable Param of account, verification code and new password in a public
 * field; this constructor leaves accessToken unset.
 */
package com.jalvino.around.bean.request;

import java.io.Serializable;

public class ChangePWRequestBean extends BaseRequestBean {

    public Param param;

    public ChangePWRequestBean(Param param) {
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    /**
     * Fields are public, so values can be read or replaced directly after construction.
     */
    public static  class Param implements Serializable{
        public String account;
        public String verification;
        public String password;
        public Param(String account, String verification, String password){
            this.account = account;
            this.verification = verification;
            this.password = password;
        }
    }
}
