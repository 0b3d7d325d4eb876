/*
 * Holds the phone number and password for the login body; toParams returns null, so no query
 * string is built from it.
 */
package com.jalvino.around.bean.request;

import java.io.Serializable;

/**
 * Body of URL_LOGIN: param{account (the phone), password}.
 */
public class LoginRequest extends BaseRequestBean {

    public Param param;

    public LoginRequest(Param param) {
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    /**
     * Param implements Serializable, so it can be put into an Intent extra or a Bundle.
     */
    public static class Param implements Serializable {
        public String account;
        public String password;

        public Param(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }
}
