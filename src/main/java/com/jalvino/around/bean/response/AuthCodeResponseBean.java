package com.jalvino.around.bean.response;

/**
 * Answer to the verification-code calls: nothing beyond errorCode and errorMsg.
 */
public class AuthCodeResponseBean extends BaseResponseBean {
}
