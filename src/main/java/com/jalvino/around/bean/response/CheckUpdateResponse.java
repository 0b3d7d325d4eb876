/*
 * Update check answer: result gives the latest version code as text, a release note and the
 * download url, all read-only.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;

public class CheckUpdateResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        /**
         * An integer as text, compared with the installed version code.
         */
        private String version_code;
        private String note;
        private String upgrade_url;

        /**
         * Returned unparsed, so callers must convert it (for example "12" to 12) before comparing.
         */
        public String getVersion_code() {
            return version_code;
        }

        public String getNote() {
            return note;
        }

        public String getUpgrade_url() {
            return upgrade_url;
        }
    }
}
