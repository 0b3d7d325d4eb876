/*
 * Carries a response made of a reason string and a list of Result entries, each entry holding
 * eight String fields. Nothing here parses or checks those values, so any arithmetic on them must
 * convert them first. Result is a static nested class, so entries can be created without a
 * MoneyResponse, unlike the inner Result classes in HaveCityResponse and MapSearchHintResponse.
 */
package com.jalvino.around.bean.response;

import java.util.List;

public class MoneyResponse extends BaseResponseBean {

    /**
     * Plain text that stays null when absent; toString prints it in quotes.
     */
    private String reason;
    /**
     * Null until set; the getter does not create an empty list, so callers must check before
     * iterating.
     */
    private List<Result> result;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public static class Result {
        private String currencyF;
        private String currencyF_Name;
        private String currencyT;
        private String currencyT_Name;
        private String currencyFD;
        private String exchange;
        /**
         * Shares its name with the outer result field but is a single String, not a list, so
         * getResult on Result and on MoneyResponse return different types.
         */
        private String result;
        private String updateTime;


        public void setCurrencyF(String currencyF) {
            this.currencyF = currencyF;
        }

        public void setCurrencyF_Name(String currencyF_Name) {
            this.currencyF_Name = currencyF_Name;
        }

        public void setCurrencyT(String currencyT) {
            this.currencyT = currencyT;
        }

        public void setCurrencyT_Name(String currencyT_Name) {
            this.currencyT_Name = currencyT_Name;
        }

        public void setCurrencyFD(String currencyFD) {
            this.currencyFD = currencyFD;
        }

        public void setExchange(String exchange) {
            this.exchange = exchange;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }


        public String getCurrencyF() {
            return currencyF;
        }

        public String getCurrencyF_Name() {
            return currencyF_Name;
        }

        public String getCurrencyT() {
            return currencyT;
        }

        public String getCurrencyT_Name() {
            return currencyT_Name;
        }

        public String getCurrencyFD() {
            return currencyFD;
        }

        public String getExchange() {
            return exchange;
        }

        public String getResult() {
            return result;
        }

        public String getUpdateTime() {
            return updateTime;
        }


        @Override
        public String toString() {
            // Quotes every field, so a null value prints as 'null' in quotes.
            return "Result{" +
                    "currencyF='" + currencyF + '\'' +
                    ", currencyF_Name='" + currencyF_Name + '\'' +
                    ", currencyT='" + currencyT + '\'' +
                    ", currencyT_Name='" + currencyT_Name + '\'' +
                    ", currencyFD='" + currencyFD + '\'' +
                    ", exchange='" + exchange + '\'' +
                    ", result='" + result + '\'' +
                    ", updateTime='" + updateTime + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        // Prints the list through List's toString, which calls each Result's toString in order; a
        // null list prints as null.
        return "MoneyResponse{" +
                "reason='" + reason + '\'' +
                ", result=" + result +
                '}';
    }
}
