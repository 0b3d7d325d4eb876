/*
 * Carries a response whose Result wraps one ScenicDetailBean; both setters skip null, so a value
 * once set is never cleared through them.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class ScenicDetailResponseBean extends BaseResponseBean {

    /**
     * result : {"scenic":{}}
     */

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        if (result != null) {
            this.result = result;
        }
    }

    /**
     * Static nested and Serializable, so it can be built and serialized without an outer instance.
     */
    public static class Result implements Serializable {


        private ScenicDetailBean scenic;

        public ScenicDetailBean getScenic() {
            return scenic;
        }

        public void setScenic(ScenicDetailBean scenic) {
            if (scenic != null) {
                this.scenic = scenic;
            }
        }
    }
}
