/*
 * Request holding an access token and a nested Param with one commentIds string, both readable and
 * replaceable through accessors.
 */
package com.jalvino.around.bean.request;

public class DeleteCommentRsquest extends BaseRequestBean {

    private Param param;
    public DeleteCommentRsquest(String accessToken, Param param) {
        this.accessToken = accessToken;
        this.param = param;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    public static class Param{

        /**
         * A single String, not a list; any grouping of several ids has to be encoded into this one
         * value.
         */
        private String commentIds;

        public Param(String commentlds) {
            this.commentIds = commentlds;
        }

        /**
         * Accessor names use commentlds while the field is commentIds; both refer to the same
         * value.
         */
        public String getCommentlds() {
            return commentIds;
        }

        public void setCommentlds(String commentlds) {
            this.commentIds = commentlds;
        }

        @Override
        public String toString() {
            return "Param{" +
                    "commentIds='" + commentIds + '\'' +
                    '}';
        }
    }

}
