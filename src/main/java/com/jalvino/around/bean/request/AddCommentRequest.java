/*
 * Carries a new comment's target, text and target type, plus the token held in the inherited
 * accessToken field. toParams returns null, so no query string is built from it.
 */
package com.jalvino.around.bean.request;

/**
 * POST body of a new comment: {"platformType","accessToken","param":{"objId","content","type"}}.
 */
public class AddCommentRequest extends BaseRequestBean {

    private Param param;

    public AddCommentRequest(String accessToken, Param param) {
        this.accessToken = accessToken;
        this.param = param;
    }

    @Override
    public String toParams() {
        return null;
    }

    /**
     * The field names mirror the keys inside "param" shown above.
     */
    public static class Param {
        private String objId;//评论对象id
        private String content;
        private int type;//评论对象类型

        public Param(String objId, String content, int type) {
            this.objId = objId;
            this.content = content;
            this.type = type;
        }
    }
}
