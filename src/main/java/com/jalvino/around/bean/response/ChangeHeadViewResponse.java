/*
 * Nests the uploaded file entries under result, each exposing only its url. Both nested classes
 * are serializable and read-only.
 */
package com.jalvino.around.bean.response;

import java.io.Serializable;
import java.util.List;

/**
 * Answer to the avatar upload: result.files[].url.
 */
public class ChangeHeadViewResponse extends BaseResponseBean {

    private Result result;

    public Result getResult() {
        return result;
    }

    public static class Result implements Serializable {

        private List<FileEntity> files;

        /**
         * Can return null when files is absent; no empty list is substituted.
         */
        public List<FileEntity> getFiles() {
            return files;
        }
    }

    public static class FileEntity implements Serializable {

        private String url;

        public String getUrl() {
            return url;
        }
    }
}
