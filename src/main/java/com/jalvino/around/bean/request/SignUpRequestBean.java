/*
 * Holds the registration fields in a nested Param object built once through its constructor. The
 * bean has no query-string form.
 */
package com.jalvino.around.bean.request;

/**
 * POST body of the phone registration:
 * {"platformType","param":{"verification","phone","password","IMEI","platform"}}.
 */
public class SignUpRequestBean extends BaseRequestBean {

    private Param param;

    public SignUpRequestBean(Param param) {
        this.param = param;
    }

    @Override
    public String toParams() {
        // Returns null instead of a query string; nothing here flattens param.
        return null;
    }

    /**
     * Cannot change once built, because its fields are private and have no setters.
     */
    public static class Param {
        private String verification;//验证码
        private String phone;
        private String password;
        private String IMEI;
        private String platform;

        public Param(String verification, String phone, String password, String IMEI, String platform) {
            this.verification = verification;
            this.phone = phone;
            this.password = password;
            this.IMEI = IMEI;
            this.platform = platform;
        }
    }
}
