package com.jalvino.around.bean.response;

import java.io.Serializable;

/**
 * Common envelope of every response: errorCode "1" means success, errorMsg is shown otherwise.
 */
public class BaseResponseBean implements Serializable {

    protected String errorCode;
    protected String errorMsg;

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
