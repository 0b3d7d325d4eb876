/*
 * Carries a response whose Result holds a list of HintSanmao entries and one HintGoogle object,
 * both stored and returned as given.
 */
package com.jalvino.around.bean.response;

import java.util.List;

public class MapSearchHintResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Inner, non-static class, so building one needs an enclosing MapSearchHintResponse.
     */
    public class Result{
        private List<HintSanmao> sanmao_data;

        public List<HintSanmao> getSanmao_data() {
            return sanmao_data;
        }

        public void setSanmao_data(List<HintSanmao> sanmao_data) {
            this.sanmao_data = sanmao_data;
        }

        public HintGoogle getGoogle_data() {
            return google_data;
        }

        public void setGoogle_data(HintGoogle google_data) {
            this.google_data = google_data;
        }

        /**
         * Declared after its accessors; field order has no effect on how they read or write it.
         */
        private HintGoogle google_data;

    }
}
