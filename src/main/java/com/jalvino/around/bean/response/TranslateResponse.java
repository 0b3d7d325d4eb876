package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the text translation: result.trans_result[] holds one {src, dst} per line of the text.
 */
public class TranslateResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private List<TransResult> trans_result;

        public List<TransResult> getTrans_result() {
            return trans_result;
        }
    }

    public static class TransResult implements Serializable {

        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
