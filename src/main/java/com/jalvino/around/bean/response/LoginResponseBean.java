/*
 * Carries a login response whose result holds an operation status, a message and a
 * LoginAccountInfo, all as public fields.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class LoginResponseBean extends BaseResponseBean {

    public LoginResponseResult result;

    public LoginResponseResult getResult() {
        return result;
    }


    /**
     * Inner, non-static class, so each instance is tied to an enclosing LoginResponseBean.
     */
    public class LoginResponseResult implements Serializable {
        public String optStatus;
        public LoginAccountInfo info;
        public String optMsg;

        public LoginAccountInfo getInfo() {
            return info;
        }

        @Override
        public String toString() {
            return "LoginResponseResult{" +
                    "info=" + info +
                    ", optStatus='" + optStatus + '\'' +
                    ", optMsg='" + optMsg + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Puts the inherited errorCode and errorMsg ahead of the result, so a log line shows both
        // the base fields and the nested account info.
        return "errorCode=" + errorCode + "errorMsg" + errorMsg + "LoginResponseBean{" +
                "result=" + result +
                '}';
    }
}
