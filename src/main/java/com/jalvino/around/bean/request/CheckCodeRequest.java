/*
 * Wraps the phone number and the code typed for it; toParams returns null, so no query string is
 * built.
 */
package com.jalvino.around.bean.request;

/**
 * POST body of the verification-code check: {"platformType","param":{"verification","phone"}}.
 */
public class CheckCodeRequest extends BaseRequestBean {

    private Param param;

    public CheckCodeRequest(Param param) {
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    /**
     * The field names match the "param" keys listed above.
     */
    public static class Param {
        private String verification;//验证码
        private String phone;

        public Param(String verification, String phone) {
            this.verification = verification;
            this.phone = phone;
        }
    }
}
