/*
 * Carries a response whose Result wraps a list of CountryEntity; toString nests down through
 * Result into each entity's own toString.
 */
package com.jalvino.around.bean.response;

import java.util.List;

public class HaveCityResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * The only constructor takes a Result, so the class has no no-arg constructor.
     */
    public HaveCityResponse(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "HaveCityResponse{" +
                "result=" + result +
                '}';
    }

    /**
     * An inner, non-static class: creating one needs an enclosing HaveCityResponse instance.
     */
    public class Result {
        private List<CountryEntity> areas;

        public List<CountryEntity> getAreas() {
            return areas;
        }

        public void setAreas(List<CountryEntity> areas) {
            this.areas = areas;
        }

        @Override
        public String toString() {
            return "Result{" +
                    "areas=" + areas +
                    '}';
        }
    }
}
